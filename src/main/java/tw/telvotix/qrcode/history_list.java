/*
 * Adapts a list of history_item objects to ListView rows, each showing the item's image and
 * content. Every tenth row, starting at position 2, is replaced with an AdMob banner.
 */
package tw.telvotix.qrcode;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.util.List;

public class history_list extends ArrayAdapter<history_item> {
    private LayoutInflater mInflater;
    Context this_context;

    public history_list(Context context, int textViewResourceId, List<history_item> objects) {
        super(context, textViewResourceId, objects);
        mInflater =(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this_context=context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Rows at positions 2, 12, 22 and so on show the banner in place of their item, so that
        // item's data is not displayed. Every call inflates a new view, and the convertView passed
        // in is never reused.
        final history_item item = getItem(position);
        if(position%10==2){
            convertView=mInflater.inflate(R.layout.native_ad, null);
            // Each time such a row is drawn, a new AdView is created, sized LARGE_BANNER, placed
            // in the lay_ad container of the native_ad layout, and asked to load.
            AdView mAdView= new AdView(this_context);
            mAdView.setAdUnitId(this_context.getString(R.string.admob_id_history));
            LinearLayout ad= convertView.findViewById(R.id.lay_ad);
            ad.addView(mAdView);
            AdRequest adRequest = new AdRequest.Builder().build();
            mAdView.setAdSize(AdSize.LARGE_BANNER);
            mAdView.loadAd(adRequest);
        }else{
            convertView=mInflater.inflate(R.layout.history_item, null);
            ((ImageView)convertView.findViewById(R.id.image)).setImageBitmap(item.image);
            ((TextView)convertView.findViewById(R.id.name)).setText(item.content);
        }
        return convertView;
    }
}
