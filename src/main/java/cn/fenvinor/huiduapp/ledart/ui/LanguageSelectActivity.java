/*
 * Shows a single-choice list of display languages, highlights the one LangHelper currently
 * reports, and on confirmation stores the chosen language code and returns to HomeActivity. Row
 * position is the shared key between three methods. buildLanguageList fixes the order of the
 * labels, detectCurrentLanguage maps a stored code to a position, and onLanguageConfirmed maps the
 * position back to a code, so all three must change together. selectedIndex holds the highlighted
 * position: row taps update it and the adapter redraws from it. initData runs before initViews
 * because the adapter and the initially checked row read the list and index that initData fills.
 */
package cn.fenvinor.huiduapp.ledart.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.LocaleList;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.fenvinor.huiduapp.R;
import cn.fenvinor.huiduapp.ledart.HomeActivity;
import cn.fenvinor.huiduapp.ledart.ui.base.BaseActivity;
import cn.fenvinor.view.ButtonGroup;

import com.fenvinor.applibs.common.util.LangHelper;
import com.fenvinor.applibs.common.util.SystemBarHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

public class LanguageSelectActivity extends BaseActivity {
    private Activity activity;
    private ArrayList<HashMap<String, Object>> languages;
    private LanguageAdapter adapter;
    private ListView listView;
    /**
     * Position of the highlighted row, where 0 means follow the system language. The adapter reads
     * it on every redraw and onLanguageConfirmed reads it on confirm.
     */
    private int selectedIndex = 0;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initData();
        initViews();
    }

    private void initData() {
        activity = this;
        languages = buildLanguageList();
        detectCurrentLanguage();
    }

    private void initViews() {
        setContentView(R.layout.activity_ledart_language_select);
        SystemBarHelper.integrationStatusBar(activity);


        listView = (ListView) this.findViewById(R.id.LanguageList);
        adapter = new LanguageAdapter(activity, languages);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        listView.setAdapter(adapter);
        // Copies selectedIndex into the ListView's own checked state at start-up. The drawn
        // highlight itself comes from the adapter comparing each position with selectedIndex.
        listView.setItemChecked(selectedIndex, true);



        listView.setOnItemClickListener((parent, view, position, id) -> onLanguageItemClick(parent, view,
                position, id));
        findViewById(R.id.back_button).setOnClickListener(this::onBackClick);
        ((ButtonGroup) findViewById(R.id.base_action_group)).setOnItemChangedListener(this::onLanguageConfirmed);
    }

    /**
     * Only moves the highlight, and nothing is stored until the choice is confirmed.
     * notifyDataSetChanged makes every visible row rebuild, so the old row loses its check and the
     * new one gains it.
     */
    private void onLanguageItemClick(AdapterView<?> parent, View view, int position, long id) {
        selectedIndex = position;
        adapter.notifyDataSetChanged();
    }

    private void onBackClick(View view) {
        finish();
    }


    /**
     * Builds one map per row with its label under the key ItemText, which the adapter reads.
     * Position 0 is the localized system-default entry, and the remaining labels are fixed
     * strings. Their order must match the codes in detectCurrentLanguage and onLanguageConfirmed.
     */
    public ArrayList<HashMap<String, Object>> buildLanguageList() {
        ArrayList<HashMap<String, Object>> list = new ArrayList<>();

        HashMap<String, Object> map0 = new HashMap<>();
        map0.put("ItemText", getString(R.string.clock_timezone_system));
        list.add(map0);

        HashMap<String, Object> mapSimplifiedChinese = new HashMap<>();
        mapSimplifiedChinese.put("ItemText", "中文简体");
        list.add(mapSimplifiedChinese);

        HashMap<String, Object> map2 = new HashMap<>();
        map2.put("ItemText", "中文繁體");
        list.add(map2);

        HashMap<String, Object> map3 = new HashMap<>();
        map3.put("ItemText", "English");
        list.add(map3);

        HashMap<String, Object> map4 = new HashMap<>();
        map4.put("ItemText", "Türk");
        list.add(map4);

        HashMap<String, Object> map5 = new HashMap<>();
        map5.put("ItemText", "Deutsch");
        list.add(map5);

        HashMap<String, Object> map6 = new HashMap<>();
        map6.put("ItemText", "español");
        list.add(map6);

        HashMap<String, Object> map7 = new HashMap<>();
        map7.put("ItemText", "فارسی");
        list.add(map7);

        HashMap<String, Object> map8 = new HashMap<>();
        map8.put("ItemText", "日本語");
        list.add(map8);

        HashMap<String, Object> map9 = new HashMap<>();
        map9.put("ItemText", "한국어");
        list.add(map9);

        HashMap<String, Object> map10 = new HashMap<>();
        map10.put("ItemText", "русский");
        list.add(map10);

        HashMap<String, Object> map11 = new HashMap<>();
        map11.put("ItemText", "polski");
        list.add(map11);

        HashMap<String, Object> map12 = new HashMap<>();
        map12.put("ItemText", "Ελλάδα");
        list.add(map12);

        HashMap<String, Object> map13 = new HashMap<>();
        map13.put("ItemText", "France");
        list.add(map13);

        HashMap<String, Object> map14 = new HashMap<>();
        map14.put("ItemText", "Malaysia");
        list.add(map14);

        HashMap<String, Object> map15 = new HashMap<>();
        map15.put("ItemText", "Portugal");
        list.add(map15);

        HashMap<String, Object> map16 = new HashMap<>();
        map16.put("ItemText", "Србија");
        list.add(map16);

        HashMap<String, Object> map17 = new HashMap<>();
        map17.put("ItemText", "ประเทศไทย");
        list.add(map17);

        HashMap<String, Object> map18 = new HashMap<>();
        map18.put("ItemText", "Việt Nam");
        list.add(map18);

        HashMap<String, Object> map19 = new HashMap<>();
        map19.put("ItemText", "Italia");
        list.add(map19);

        HashMap<String, Object> map20 = new HashMap<>();
        map20.put("ItemText", "Hindi");
        list.add(map20);

        return list;
    }


    /**
     * Translates the code returned by LangHelper into a row position. For example, a stored "de"
     * selects position 5, which is the Deutsch row. Any code not listed here falls back to
     * position 0.
     */
    private void detectCurrentLanguage() {
        Context context = this;
        String language = LangHelper.getLanguage(context);
        switch (language) {
            case "zh":

                selectedIndex = 1;

                break;
            case "tw":

                selectedIndex = 2;

                break;
            case "en":

                selectedIndex = 3;

                break;
            case "tr":

                selectedIndex = 4;

                break;

            case "de":

                selectedIndex = 5;

                break;

            case "es":

                selectedIndex = 6;

                break;
            case "fa":

                selectedIndex = 7;

                break;
            case "ja":

                selectedIndex = 8;

                break;
            case "ko":

                selectedIndex = 9;

                break;

            case "ru":

                selectedIndex = 10;

                break;

            case "pl":

                selectedIndex = 11;

                break;

            case "el":

                selectedIndex = 12;

                break;
            case "fr":

                selectedIndex = 13;

                break;
            case "ms":

                selectedIndex = 14;

                break;
            case "pt":

                selectedIndex = 15;

                break;
            case "sr":

                selectedIndex = 16;

                break;
            case "th":

                selectedIndex = 17;

                break;
            case "vi":

                selectedIndex = 18;

                break;

            case "it":

                selectedIndex = 19;

                break;
            case "hi":

                selectedIndex = 20;

                break;

            default:

                selectedIndex = 0;

                break;
        }
    }

    /**
     * Runs when the action group reports a choice. An index of 0 closes the screen with no change.
     * Any other index stores the code for selectedIndex and goes home. The do/while(false) wrapper
     * only lets the first case leave early through break.
     */
    private void onLanguageConfirmed(int itemChecked) {
        do {
            if (0 == itemChecked) {
                finish();
                break;
            }

            String resultLang;
            int i = selectedIndex;
            Context context = activity;
            // Position 0 stores the system's current language code rather than a fixed one. For
            // example, a device set to French stores "fr".
            if (i == 0) {
                Locale locale;
                // Before API 24 only one default locale is read. From API 24 on, the first entry
                // of the default list is used.
                if (Build.VERSION.SDK_INT < 24) {
                    locale = Locale.getDefault();
                } else {
                    LocaleList localeList = LocaleList.getDefault();
                    locale = localeList.get(0);
                }
                resultLang = locale.getLanguage();
            } else if (i == 1) {
                resultLang = "zh";
            } else if (i == 2) {
                resultLang = "tw";
            } else if (i == 3) {
                resultLang = "en";
            } else if (i == 4) {
                resultLang = "tr";
            } else if (i == 5) {
                resultLang = "de";
            } else if (i == 6) {
                resultLang = "es";
            } else if (i == 7) {
                resultLang = "fa";
            } else if (i == 8) {
                resultLang = "ja";
            } else if (i == 9) {
                resultLang = "ko";
            } else if (i == 10) {
                resultLang = "ru";
            } else if (i == 11) {
                resultLang = "pl";
            } else if (i == 12) {
                resultLang = "el";
            } else if (i == 13) {
                resultLang = "fr";
            } else if (i == 14) {
                resultLang = "ms";
            } else if (i == 15) {
                resultLang = "pt";
            } else if (i == 16) {
                resultLang = "sr";
            } else if (i == 17) {
                resultLang = "th";
            } else if (i == 18) {
                resultLang = "vi";
            } else if (i == 19) {
                resultLang = "it";
            } else if (i == 20) {
                resultLang = "hi";
            } else {
                resultLang = Locale.getDefault().getLanguage();
            }

            // The code is stored first, so it is already saved when returnToHome starts the home
            // screen.
            LangHelper.setLanguage(context, resultLang);
            returnToHome();
        } while (false);
    }

    /**
     * Shows a success toast, then starts HomeActivity with FLAG_ACTIVITY_CLEAR_TOP. If a
     * HomeActivity is already in the task, the activities above it are cleared rather than a
     * second copy being stacked on top. Finally this screen is closed.
     */
    public void returnToHome() {
        Toast.makeText(activity, R.string.success, Toast.LENGTH_SHORT).show();
        Intent intent = new Intent(LanguageSelectActivity.this, HomeActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    /**
     * Back, cancel and confirm all end here, so each exit plays the same slide-out animation. No
     * enter animation is set (0).
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, R.anim.exit_to_right);
    }

    /**
     * Draws the language rows from the shared list and highlights whichever position equals the
     * outer selectedIndex. The layout and view fields only hold the views of the most recently
     * built row.
     */
    public class LanguageAdapter extends BaseAdapter {
        Context context;
        LayoutInflater inflater;
        LinearLayout itemLayout;
        TextView languageText;
        ImageView checkIcon;
        private ArrayList<HashMap<String, Object>> items;

        public LanguageAdapter(Context context, ArrayList<HashMap<String, Object>> items) {
            inflater = LayoutInflater.from(context);
            this.items = items;
            this.context = context;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row layout is inflated on every call and convertView is not used, so each
            // redraw builds fresh views.
            itemLayout = (LinearLayout) inflater.inflate(R.layout.list_view, null);
            languageText = (TextView) itemLayout.findViewById(R.id.language_text);
            checkIcon = (ImageView) itemLayout.findViewById(R.id.language_check_item);
            // Reads the label that buildLanguageList stored under ItemText. A row map without that
            // key would throw here.
            String Item = items.get(position).get("ItemText").toString();
            languageText.setText(Item);
            // Both branches set both the text colour and the check icon, so a rebuilt row never
            // keeps the look of a different selection state.
            if (position == selectedIndex) {
                languageText.setTextColor(-16737793);
                checkIcon.setImageResource(R.drawable.item_selected);
            } else {
                languageText.setTextColor(-13421773);
                checkIcon.setImageResource(R.drawable.item_unselect);
            }
            return itemLayout;
        }

    }
}
