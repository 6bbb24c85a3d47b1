package hk.com.pelrivio.fastcare_user.views.booking;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v7.widget.RecyclerView;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import hk.com.pelrivio.fastcare_user.F;
import hk.com.pelrivio.fastcare_user.Interface.IntMain;
import hk.com.pelrivio.fastcare_user.R;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Binds one maid record per row from a JSONArray. Tapping a row passes that record's JSON text to
 * functionSwitcher with code 1003.
 */
public class PageBookResultRecyclerView extends RecyclerView.Adapter<PageBookResultRecyclerView.ViewHolder> {
    String TAG = "PageBookResultRecyclerView";
    private JSONArray mDataset;
    private IntMain mFunctionSwitcher;
    F F = new F();

    // Provide a reference to the views for each data item
    // Complex data items may need more than one view per item, and
    // you provide access to all the views for a data item in a view holder
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView id;
        public TextView rate;
        public TextView maidData;
        public TextView name;
        public ImageView pic;

        public ViewHolder(View v) {
            super(v);
            name = (TextView) v.findViewById(R.id.maid_name);
            id = (TextView) v.findViewById(R.id.maid_id);
            rate = (TextView) v.findViewById(R.id.maid_rate);
            pic = (ImageView) v.findViewById(R.id.news_pic);
            maidData = (TextView) v.findViewById(R.id.maid_data);
        }
    }

    // Provide a suitable constructor (depends on the kind of dataset)
    public PageBookResultRecyclerView(JSONArray myDataset, IntMain int_mFunctionSwitcher) {
        mDataset = myDataset;
        mFunctionSwitcher = int_mFunctionSwitcher;
    }

    // Create new views (invoked by the layout manager)
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent,int viewType) {
        // create a new view
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.listview_maid_result, parent, false);

        v.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                // The record is read back from the maid_data view, so a click always sends the
                // JSON last bound into that row.
                TextView tv_maid_data = (TextView) v.findViewById(R.id.maid_data);
                mFunctionSwitcher.functionSwitcher(1003,tv_maid_data.getText().toString());
            }
        });
        ViewHolder vh = new ViewHolder(v);
        return vh;
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Log.w(TAG, Integer.toString(position));


        // A missing text key binds as empty, so a recycled holder shows and sends this row's
        // record; a missing or unreadable image leaves the picture empty.
        try {
            JSONObject maid = mDataset.getJSONObject(position);
            // - get element from your dataset at this position
            // - replace the contents of the view with that element
            holder.name.setText(maid.optString("Mem_ID"));
            holder.id.setText(maid.optString("SID"));
            holder.rate.setText(maid.optString("Mem_HrRate"));
            // The full record is stored as text for the click handler.
            holder.maidData.setText(maid.toString());
            holder.pic.setImageDrawable(null);
            byte[] profile_pic;
            profile_pic = Base64.decode(maid.getString("Mem_ProfilePic"), Base64.DEFAULT);
            // decodeByteArray returns null when the decoded bytes are not an image.
            Bitmap bm = BitmapFactory.decodeByteArray(profile_pic, 0, profile_pic.length);

            holder.pic.setImageBitmap(F.getRoundedShape(bm));

        } catch (Exception e){
            Log.w(TAG, e.toString());
        }


    }

    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        return mDataset.length();
    }
}
