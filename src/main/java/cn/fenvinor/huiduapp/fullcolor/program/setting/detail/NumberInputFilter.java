/*
 * Restricts an EditText to a non-negative decimal number no greater than 100. Inserted text must
 * be digits and dots, a second dot is refused, and once one digit follows the dot nothing more can
 * be inserted after it. Any edit whose result exceeds 100 is undone by returning the replaced
 * text.
 */
package cn.fenvinor.huiduapp.fullcolor.program.setting.detail;

import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class NumberInputFilter implements InputFilter {
    /**
     * Matches any run of digits and dots, including the empty string.
     */
    Pattern p = Pattern.compile("([0-9]|\\.)*");
    @Override
    public CharSequence filter(CharSequence   source,   int start,   int end,  Spanned dest, int dstart, int dend) {
        String s = source.toString();
        String d = dest.toString();
        // Empty source means a deletion. Deleting the first character while the dot sits at index
        // 1, e.g. the "5" in "5.3", puts "0" in its place, so the text becomes "0.3".
        if(TextUtils.isEmpty(s))
        {
            if(dstart==0&&d.indexOf(".")==1){
                return "0";
            }
            return "";
        }else{
            Matcher m = p.matcher(source);
            if(d.contains(".")){
                //如果有小数点
                if(!m.matches()){
                    return "";
                }else{
                    //如果输入的是小数点
                    if(".".equals(source)){
                        return "";
                    }
                    //查看输入框中 小数点的位置，
                    int index = d.indexOf(".");
                    //截取小数点后面字符串的长度
                    int len = d.trim().length() - index - 1;
                    // Once at least one digit follows the dot, inserts after the dot are refused;
                    // e.g. "12.5" takes no more decimals but still accepts digits before the dot.
                    if(len > 0){
                        if(dstart > index){
                            return "";
                        }
                    }
                }
            }else{
                if(!m.matches()){
                    return "";
                }else{
                    // A dot typed at the start becomes "0.", and a 0 typed at the start is
                    // refused.
                    if(".".equals(source)&&dstart==0){
                        return "0.";
                    }
                    if("0".equals(source)&&dstart==0){
                        return "";
                    }
                }
            }

            // Builds the text as it would read after the edit. For example, "10" with "1" added at
            // the end gives "101", which exceeds 100, so the replaced range from dest is returned
            // and the text stays unchanged.
            String sub = d.substring(0,dstart)+s+d.substring(dend, d.length());
            if(Double.parseDouble(sub) > 100){
                return dest.subSequence(dstart, dend);
            }
        }
        // Accepts the input as typed.
        return s;
    }
}
