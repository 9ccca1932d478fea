package cn.fenvinor.huiduapp.fullcolor.resource;

import android.content.Context;
import android.content.res.TypedArray;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import cn.fenvinor.huiduapp.R;

/**
 * Thumbnails of the animated text styles. Each item map holds "tag" (the style number) and
 * "value" (the thumbnail's drawable id), both as strings. Effect tags are the effect types 0..33;
 * neon and colourful tags are the picker positions, where 0 is "none" and n is type n - 1.
 */
public class AnimationResources {
    private static AnimationResources instance;

    public final List<Map<String, Object>> effectItems;
    public final List<Map<String, Object>> neonItems;
    public final List<Map<String, Object>> colorfulItems;

    private AnimationResources(Context context) {
        effectItems = load(context, R.array.animation_effect_icons);
        neonItems = load(context, R.array.animation_neon_icons);
        colorfulItems = load(context, R.array.animation_colorful_icons);
    }

    public static synchronized AnimationResources getInstance(Context context) {
        if (instance == null) {
            instance = new AnimationResources(context.getApplicationContext());
        }
        return instance;
    }

    private static List<Map<String, Object>> load(Context context, int arrayId) {
        List<Map<String, Object>> items = new ArrayList<>();
        TypedArray icons = context.getResources().obtainTypedArray(arrayId);
        for (int i = 0; i < icons.length(); i++) {
            Map<String, Object> item = new HashMap<>();
            item.put("tag", String.valueOf(i));
            item.put("value", String.valueOf(icons.getResourceId(i, 0)));
            items.add(item);
        }
        icons.recycle();
        return items;
    }

    private static int iconAt(List<Map<String, Object>> items, int tag) {
        Map<String, Object> item = items.get(tag);
        return Integer.parseInt((String) item.get("value"));
    }

    public int getEffectIcon(int effectType) {
        return iconAt(effectItems, effectType);
    }

    public int getNeonIcon(int position) {
        return iconAt(neonItems, position);
    }

    public int getColorfulIcon(int position) {
        return iconAt(colorfulItems, position);
    }
}
