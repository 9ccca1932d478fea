/*
 * Popup that lists nearby Wi-Fi network names and hands the tapped one to a listener. The
 * constructor inflates the list, gets WifiManager from the application context, and fills the
 * adapter with a single scan. Nothing refreshes the list afterwards. A tap looks up the SSID by
 * row position, passes it to the OnItemSelectedListener if one is set, and always dismisses the
 * popup.
 */
package cn.fenvinor.huiduapp.ledart.ui.dialog;

import android.content.Context;
import android.graphics.drawable.PaintDrawable;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.fenvinor.huiduapp.R;

import java.util.ArrayList;
import java.util.List;

public class WifiDropDownList extends PopupWindow implements AdapterView.OnItemClickListener{
    private View contentView;
    private ListView listView;
    private WifiListAdapter adapter;
    private WifiManager wifiManager;
    private OnItemSelectedListener listener;

    public WifiDropDownList(Context context) {
        super(context);
        contentView = LayoutInflater.from(context).inflate(R.layout.view_wifi_drop_down_list, null);
        setContentView(contentView);
        wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);

        // Being focusable and touchable outside, together with a background drawable, lets the
        // popup be dismissed by a touch outside it.
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new PaintDrawable(0));

        listView = (ListView) contentView.findViewById(R.id.list_view);
        adapter = new WifiListAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        scanWifi();
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        this.listener = listener;
    }

    /**
     * startScan only requests a scan, and getScanResults returns whatever results the system holds
     * at that moment. If the request is refused, or results are denied with a SecurityException,
     * or there are no results, the list stays empty. Hidden networks with empty SSIDs are skipped.
     * Duplicate names from several access points are all kept, so one SSID can appear more than
     * once. The elapsed time is logged.
     */
    private void scanWifi() {
        long startTime = SystemClock.elapsedRealtime();
        boolean success = wifiManager.startScan();
        if (!success) {
            return;
        }
        List<ScanResult> wifiList = null;
        try {
            wifiList = wifiManager.getScanResults();
        } catch (SecurityException ex) {
            ex.printStackTrace();
        }
        if (wifiList == null || wifiList.isEmpty()) {
            return;
        }
        ArrayList<String> itemList = new ArrayList<>();
        for (int i = 0; i < wifiList.size(); i++) {
            ScanResult result = wifiList.get(i);
            String item = result.SSID;
            if (!TextUtils.isEmpty(item)) {
                itemList.add(item);
            }
        }
        long endTime = SystemClock.elapsedRealtime();
        Log.d("WifiDropDownList", "scan wifi list use time: " + (endTime - startTime));
        adapter.setItems(itemList);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position indexes directly into the adapter's copy of the SSIDs, so it must lie within
        // getCount.
        String item = adapter.getItemText(position);
        if (listener != null) {
            listener.onItemSelected(item);
        }
        dismiss();
    }

    private class WifiListAdapter extends BaseAdapter {

        private List<String> items = new ArrayList<>();

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return getItemText(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0, so rows are identified only by position.
            return 0;
        }

        /**
         * Copies into the adapter's own list, so later changes to the caller's list do not affect
         * the rows. A null argument clears all rows. The caller must call notifyDataSetChanged
         * afterwards.
         */
        public void setItems(List<String> items) {
            this.items.clear();
            if (items != null) {
                this.items.addAll(items);
            }
        }

        public String getItemText(int position) {
            return items.get(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row view is reused, and only its text is replaced.
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_wifi_drop_down_list, parent, false);
            }
            TextView textView = (TextView) convertView.findViewById(R.id.text_view);
            String item = items.get(position);
            textView.setText(item);
            return convertView;
        }
    }

    /**
     * Receives the SSID of the tapped row, just before the popup dismisses itself.
     */
    public interface OnItemSelectedListener {

        void onItemSelected(String wifiSsid);

    }
}
