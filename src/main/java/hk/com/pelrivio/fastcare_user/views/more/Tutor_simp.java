/*
 * Shows a shorter four-image slideshow in the same tutor layout. The close button dismisses it,
 * and so does tapping the final slide. The slides are built in array order, and each one gets a
 * click listener holding its own index. A long cycle interval is set, then auto-cycling is
 * stopped, so the slides change only when swiped.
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

public class Tutor_simp extends Activity {
    private SliderLayout mDemoSlider;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tutor);
        mDemoSlider = (SliderLayout) findViewById(R.id.slider);
        int[] url_maps = new int[] {R.drawable.o1_user_first_3, R.drawable.o2_user_first_3, R.drawable.o3_user_first_3, R.drawable.o4_user_first_3};
        for (int i = 0; i<url_maps.length; i++){
            TextSliderView textSliderView = new TextSliderView(this);
            textSliderView
                    .image(url_maps[i])
                    .setScaleType(BaseSliderView.ScaleType.Fit);
            // The anonymous listener can capture only an effectively final local, so the loop
            // index is copied once per slide.
            final int finalI = i;
            // The hard-coded index 3 matches the last slide only while the array holds exactly
            // four images, and adding or removing one changes which slide closes the screen.
            textSliderView.setOnSliderClickListener(new BaseSliderView.OnSliderClickListener() {
                @Override
                public void onSliderClick(BaseSliderView slider) {
                    // Tapping the last slide closes the tutorial
                    if (finalI==3) finish();
                }
            });
            mDemoSlider.addSlider(textSliderView);
        }
        mDemoSlider.setPresetIndicator(SliderLayout.PresetIndicators.Center_Bottom);
        // The long interval is applied before cycling stops, so it has effect only if auto-cycling
        // is restarted.
        mDemoSlider.setDuration(100000);
        mDemoSlider.stopAutoCycle();
        ((Button) findViewById(R.id.btn_close)).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // This has the same effect as tapping the final slide.
                        finish();
                    }
                });
    }

}
