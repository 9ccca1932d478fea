/*
 * Lists the saved programs in a pull-to-refresh list, opens the editor screen for a tapped row and
 * deletes a program through a bottom dialog. GetProgramListData turns each ProgramConfig from
 * ProgramListHelper into a string-keyed map in program_list, and the adapter and the click
 * handlers all read that same list object. A refresh refills the list after a one-second delay and
 * installs a fresh adapter, whose constructor switches between the list layout and the empty-state
 * layout. The fields deleteStart and filerMenuDialog are shared by every row, so one delete dialog
 * serves the whole list.
 */
package cn.fenvinor.huiduapp;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.fenvinor.huiduapp.fullcolor.FcProgramActivity;
import cn.fenvinor.view.ButtonGroup;
import cn.fenvinor.view.FilterMenuDialog;
import cn.fenvinor.view.refreshlistview.RefreshListView;

import com.fenvinor.applibs.common.util.ProgramListHelper;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Acts as its list's refresh listener: pulling down triggers onRefresh and pulling up triggers
 * onLoadMore.
 */
public class ProgramFragment extends Fragment implements RefreshListView.RefreshListViewListener {

    /**
     * Views of the row most recently built by getView; each call to getView overwrites them with
     * its own row's views.
     */
    TextView program_Name, program_Size, program_ColorModel, program_GrayModle, program_time, program_id;
    ImageView program_delete, program_type_icon;
    TextView txt_program_delete;
    ButtonGroup Program_delete_submit;
    LinearLayout linearlayout, listlayout, nodeprogram;
    Activity _activity;
    Context _context;
    LayoutInflater inflatermsg;
    /**
     * Row map of the program whose deletion was last confirmed.
     */
    HashMap<String, Object> mod2;
    private RefreshListView mListView;
    private ProgramListAdapters mAdapter;
    private Handler mHandler;
    /**
     * Filled in place by GetProgramListData and handed to each adapter by reference, so the
     * adapter sees every reload without copying.
     */
    ArrayList<HashMap<String, Object>> program_list = new ArrayList<HashMap<String, Object>>();
    private int start = 0;
    /**
     * Static, so the count is shared by every instance of this fragment and survives the fragment
     * being recreated.
     */
    private static int refreshCnt = 0;
    /**
     * Non-zero while a delete dialog is in progress; a tap on another delete icon is then refused
     * with a toast.
     */
    private int deleteStart = 0;
    /**
     * Built on the first delete tap and kept for reuse, together with the dialog views looked up
     * from it.
     */
    FilterMenuDialog filerMenuDialog = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        _activity = getActivity();
        _context = _activity.getBaseContext();

        View v = inflater.inflate(R.layout.fragment_program, container, false);
        /* Save some messages to display dialog ！*/
        inflatermsg = (LayoutInflater) getActivity().getSystemService(getActivity().LAYOUT_INFLATER_SERVICE);

        // Rows must be loaded before the adapter below is built, because its constructor picks the
        // visible layout from the list size.
        GetProgramListData(_context);


        mListView = (RefreshListView) v.findViewById(R.id.xListView);
        nodeprogram = (LinearLayout) v.findViewById(R.id.nodeprogram);
        listlayout = (LinearLayout) v.findViewById(R.id.listlayout);
        mListView.setPullLoadEnable(true);
        // Must come after listlayout and nodeprogram are found, since the adapter constructor sets
        // their visibility.
        mAdapter = new ProgramListAdapters(_activity, program_list);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The click position is taken as one past the row index, so one is subtracted
                // before reading program_list.
                HashMap<String, Object> map = program_list.get(position - 1);
                String ids = map.get("program_id").toString();
                int type = Integer.parseInt(map.get("program_type").toString());

                Intent intent;
                // Type 0 opens a screen through an implicit action string; every other type opens
                // FcProgramActivity directly.
                if (type == 0) {
                    intent = new Intent("cn.fenvinor.simplecolorprogram.ProgramActivity");
                } else {
                    intent = new Intent(_activity, FcProgramActivity.class);
                }
                // Both editors receive the program_id value under the "programUUID" key.
                intent.putExtra("programUUID", ids);
                startActivity(intent);
            }
        });
        mListView.setAdapter(mAdapter);
        mListView.setRefreshListViewListener(this);
        // Created on the UI thread in onCreateView, so the delayed reload runnables also run on
        // the UI thread and may touch the views.
        mHandler = new Handler();
        return v;
    }

    /**
     * Ends both the pull-down and the pull-up indicators and sets the label shown for the last
     * refresh time.
     */
    private void onLoad() {

        mListView.stopRefresh();
        mListView.stopLoadMore();
        mListView.setRefreshTime(getString(R.string.recently));
    }

    @Override
    public void onRefresh() {
        // The reload runs one second after the pull, on the UI thread through mHandler.
        mHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                start = ++refreshCnt;
                // Refills program_list in place; setting a new adapter then re-runs the
                // empty-state check in its constructor.
                GetProgramListData(_context);
                mAdapter = new ProgramListAdapters(_activity, program_list);
                mListView.setAdapter(mAdapter);
                onLoad();
            }
        }, 1000);
    }

    @Override
    public void onLoadMore() {
        // No rows are added here, and onLoad is not called from this path.
        mHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
            }
        }, 1000);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A reload still pending from a refresh or delete would reach a fragment that has left.
        mHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Builds one map per program with the keys that getView and the delete handler read back. For
     * a screen 64 wide and 32 high, program_Size becomes "64*32", while width and height keep the
     * raw values for rebuilding a ProgramConfig on delete.
     */
    private void GetProgramListData(Context context) {
        // Clearing first keeps a refresh from appending a second copy of every program.
        program_list.clear();
        ProgramListHelper p = new ProgramListHelper(context);
        List<ProgramListHelper.ProgramConfig> getProgramList = p.getProgramList();
        for (int i = 0; i < getProgramList.size(); i++) {
            HashMap<String, Object> map = new HashMap<String, Object>();
            ProgramListHelper.ProgramConfig modle = getProgramList.get(i);
            map.put("program_type", modle.getType());
            map.put("program_id", modle.getProgram_id());
            map.put("program_Name", modle.getProgram_name());
            map.put("width", modle.getScreen_width());
            map.put("height", modle.getScreen_height());
            map.put("program_Size", modle.getScreen_width() + "*" + modle.getScreen_height());
            map.put("program_ColorModel", modle.getColor_level());
            map.put("program_GrayModle", modle.getGray_levle());
            // The delete path appends " 00:00:00" to this value and parses it as yyyy-MM-dd
            // HH:mm:ss, and getView cuts characters 5 to 10 out of it, so it needs at least ten
            // characters.
            map.put("program_time", dateToStr(modle.getUpdate_time()));
            program_list.add(map);
        }
    }

    /**
     * Turns a stored gray level into its display label: for type 0 the levels 1 to 5 map to the
     * five grade strings in order, so 3 gives hardware_layout_Grad2; for any other type only -1
     * and 0 have labels; every unmatched value shows "--".
     */
    public String getLoadGray(int gray, int type) {
        String _Gray;
        if (type == 0) {

            switch (gray) {
                case 1:
                    _Gray = getString(R.string.hardware_layout_Grad0);
                    break;
                case 2:
                    _Gray = getString(R.string.hardware_layout_Grad1);
                    break;
                case 3:
                    _Gray = getString(R.string.hardware_layout_Grad2);
                    break;
                case 4:
                    _Gray = getString(R.string.hardware_layout_Grad3);
                    break;
                case 5:
                    _Gray = getString(R.string.hardware_layout_Grad4);
                    break;
                default:
                    _Gray = "--";
                    break;
            }

        } else {
            switch (gray) {
                case -1:
                    _Gray = getString(R.string.hardware_layout_SD);
                    break;
                case 0:
                    _Gray = getString(R.string.hardware_layout_HD);
                    break;
                default:
                    _Gray = "--";
                    break;
            }

        }

        return _Gray;
    }

    /**
     * For type 0, colour levels 0, 1 and 2 give the single, dual and three colour labels and
     * anything else "--"; any other type shows the full-colour label whatever the level is.
     */
    public String getLoadColor(int color, int type) {
        String _color;
        if (type == 0) {
            switch (color) {
                case 0:
                    _color = getString(R.string.single_color);
                    break;
                case 1:
                    _color = getString(R.string.dual_color);
                    break;
                case 2:
                    _color = getString(R.string.three_color);
                    break;
                default:
                    _color = "--";
                    break;
            }
        } else {
            _color = getString(R.string.device_FullColor);
        }
        return _color;
    }

    /**
     * Inner class, so it reaches the fragment's row-view fields, program_list and the delete
     * dialog state directly.
     */
    public class ProgramListAdapters extends BaseAdapter {
        LayoutInflater mInflater;
        private ArrayList<HashMap<String, Object>> _arrays;
        Context _context;

        public ProgramListAdapters(Context conte, ArrayList<HashMap<String, Object>> arrays) {
            mInflater = LayoutInflater.from(conte);
            _arrays = arrays;
            _context = conte;
            // A non-empty list shows listlayout and hides the empty-state view; an empty one does
            // the reverse.
            if (_arrays.size() > 0) {
                listlayout.setVisibility(View.VISIBLE);
                nodeprogram.setVisibility(View.GONE);
            } else {
                listlayout.setVisibility(View.GONE);
                nodeprogram.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public int getCount() {
            return _arrays.size();
        }

        @Override
        public Object getItem(int position) {
            return _arrays.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // A new row is inflated on every call and convertView is ignored, so each row holds
            // its own views.
            View v = mInflater.inflate(R.layout.program_listview_item, null);
            program_type_icon = (ImageView) v.findViewById(R.id.program_type_icon);
            program_delete = (ImageView) v.findViewById(R.id.program_delete);
            program_Name = (TextView) v.findViewById(R.id.program_Name);
            program_Size = (TextView) v.findViewById(R.id.program_Size);
            program_ColorModel = (TextView) v.findViewById(R.id.program_ColorModel);
            program_GrayModle = (TextView) v.findViewById(R.id.program_GrayModle);
            program_time = (TextView) v.findViewById(R.id.program_time);
            program_id = (TextView) v.findViewById(R.id.program_id);
            // position is final so the listener deletes the row it was built for, not whichever
            // row was built last.
            program_delete.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View _view) {
                    if (deleteStart > 0) {
                        Toast.makeText(_activity, getString(R.string.txt_no_delete_program), Toast.LENGTH_SHORT).show();

                    } else {
                        // Only the first tap builds the dialog and looks up its text and button
                        // views; later taps reuse them.
                        if (filerMenuDialog == null) {
                            deleteStart = 1;
                            View MsgView = inflatermsg.inflate(R.layout.program_delete, null);
                            filerMenuDialog = new FilterMenuDialog(_context, MsgView, R.style.Bright_setting_dialog_Animation, null, -1, -2);
                            txt_program_delete = (TextView) MsgView.findViewById(R.id.txt_program_delete);
                            Program_delete_submit = (ButtonGroup) MsgView.findViewById(R.id.device_delete_submit);
                            String _id = program_id.getText().toString();
                        }
                        // The dialog is reused, so its text follows the row that was tapped
                        HashMap<String, Object> mod = program_list.get(position);
                        txt_program_delete.setText(getString(R.string.txt_program).replace("@E", mod.get("program_Name").toString()));
                        // The listener is replaced on every open so that it captures the position
                        // of the row just tapped.
                        Program_delete_submit.setOnItemChangedListener(new ButtonGroup.OnItemChangedListener() {
                            @Override
                            public void onItemChanged(int index) {

                                // Button 0 cancels: the dialog closes and the in-progress flag is
                                // cleared; any other index deletes.
                                if (index == 0) {
                                    filerMenuDialog.dismiss();
                                    deleteStart = 0;
                                } else {
                                    mod2 = program_list.get(position);
                                    ProgramListHelper m = new ProgramListHelper(_context);
                                    // Rebuilds the ProgramConfig from the row map; every numeric
                                    // field is parsed back from its string, and the time is
                                    // rebuilt at midnight of the stored day.
                                    ProgramListHelper.ProgramConfig modle = m.new ProgramConfig(mod2.get("program_id").toString(), mod2.get("program_Name").toString(),
                                            Integer.parseInt(mod2.get("width").toString()), Integer.parseInt(mod2.get("height").toString()),
                                            Integer.parseInt(mod2.get("program_ColorModel").toString()), Integer.parseInt(mod2.get("program_GrayModle").toString()),
                                            Integer.parseInt(mod2.get("program_type").toString()), strToDateLong(mod2.get("program_time").toString() + " 00:00:00"));
                                    // On success the list is reloaded through onRefresh, one
                                    // second later; on an exception the failure is toasted, the
                                    // flag is cleared and the dialog stays open.
                                    try {
                                        m.deleteProgramList(modle);
                                        Toast.makeText(_activity, getString(R.string.delete_succcess), Toast.LENGTH_SHORT).show();
                                        onRefresh();
                                        deleteStart = 0;
                                        filerMenuDialog.dismiss();
                                    } catch (Exception e) {
                                        Toast.makeText(_activity, getString(R.string.delete_fail), Toast.LENGTH_SHORT).show();
                                        deleteStart = 0;
                                    }

                                }
                            }
                        });
                        // Anchored to the activity's decor view, so it appears at the bottom
                        // centre of the whole window.
                        filerMenuDialog.showAtLocation(_activity.getWindow().getDecorView(), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                    }
                }
            });


            Map<String, Object> item = _arrays.get(position);
            int type = Integer.parseInt(item.get("program_type").toString());
            program_id.setText(item.get("program_id").toString());
            program_Name.setText(item.get("program_Name").toString());
            program_Size.setText(item.get("program_Size").toString());
            program_ColorModel.setText(getLoadColor(Integer.parseInt(item.get("program_ColorModel").toString()), type));
            program_GrayModle.setText(getLoadGray(Integer.parseInt(item.get("program_GrayModle").toString()), type));
            // With a value of the form yyyy-MM-dd this shows only the MM-dd part.
            program_time.setText(dateToStr(item.get("program_time").toString()));
            // Type 0 rows get the simple-colour icon and one pair of text colours; all other types
            // get the full-colour icon and another pair.
            if (type == 0) {
                program_type_icon.setImageResource(R.drawable.program_item_simple_color);
                program_GrayModle.setTextColor(Color.parseColor("#33ccff"));
                program_ColorModel.setTextColor(Color.parseColor("#ff9900"));
            } else {
                program_GrayModle.setTextColor(Color.parseColor("#ff66cc"));
                program_type_icon.setImageResource(R.drawable.program_item_full_color);
                program_ColorModel.setTextColor(Color.parseColor("#0099ff"));
            }
            return v;
        }


    }

    /**
     * Returns characters 5 to 9; a string shorter than ten characters makes substring throw
     * StringIndexOutOfBoundsException.
     */
    public static String dateToStr(String strDate) {
        return strDate.substring(5, 10);
    }

    public static Date strToDateLong(String strDate) {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        ParsePosition pos = new ParsePosition(0);
        // This overload of parse returns null instead of throwing when the text does not match the
        // pattern.
        return formatter.parse(strDate, pos);
    }

    /* Formats a date as yyyy-MM-dd */
    public static String dateToStr(Date dateDate) {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        return formatter.format(dateDate);
    }
}
