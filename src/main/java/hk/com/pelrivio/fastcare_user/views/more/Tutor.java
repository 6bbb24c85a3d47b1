/*
 * Shows a tutorial as a swipeable slideshow of drawable images that a close button dismisses.
 * onCreate inflates the shared tutor layout and builds one slider view per image in array order.
 * It then centres the page indicator at the bottom and stops auto-cycling, so the user pages
 * through the slides by hand.
 */
package hk.com.pelrivio.fastcare_user.views.more;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.daimajia.slider.library.SliderLayout;
import com.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.daimajia.slider.library.SliderTypes.TextSliderView;

import hk.com.pelrivio.fastcare_user.R;

public class Tutor extends Activity {
    private SliderLayout mDemoSlider;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tutor);
        mDemoSlider = (SliderLayout) findViewById(R.id.slider);
        // Despite its name, this array holds drawable resource ids, not URLs, 19 in all, and its
        // order is the slide order.
        int[] url_maps = new int[] {R.drawable.o1_user_details_3, R.drawable.o2_user_details_3, R.drawable.o3_user_details_3, R.drawable.o4_user_details_3, R.drawable.o5_user_details_3,
        R.drawable.o6_user_details_3, R.drawable.o7_user_details_3, R.drawable.o8_user_details_3, R.drawable.o9_user_details_3, R.drawable.o10_user_details_3,
                R.drawable.o11_user_details_3, R.drawable.o12_user_details_3, R.drawable.o13_user_details_3, R.drawable.o14a_user_details_3, R.drawable.o14b_user_details_3, R.drawable.o15_user_details_3,
                R.drawable.o16_user_details_3, R.drawable.o17_user_details_3, R.drawable.o18_user_details_3};

        for (int i = 0; i<url_maps.length; i++){
            // Each image needs its own TextSliderView, and Fit scaling keeps the whole image
            // visible inside the slider.
            TextSliderView textSliderView = new TextSliderView(this);
            textSliderView
                    .image(url_maps[i])
                    .setScaleType(BaseSliderView.ScaleType.Fit);

            mDemoSlider.addSlider(textSliderView);
        }
        mDemoSlider.setPresetIndicator(SliderLayout.PresetIndicators.Center_Bottom);
        // Auto-cycling is stopped only after every slide has been added, so the slides change only
        // when swiped.
        mDemoSlider.stopAutoCycle();
        ((Button) findViewById(R.id.btn_close)).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Finishing the activity returns to whichever screen launched the
                        // tutorial.
                        finish();
                    }
                });
    }

}
