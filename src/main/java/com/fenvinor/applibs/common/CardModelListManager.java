/*
 * Keeps two in-memory lists of card models, one for full-colour cards and one for simple-colour
 * cards, which callers can look up by type and id or copy out. init() fills both lists from a
 * previously downloaded JSON file, or from a bundled asset when that file is missing, empty or
 * unreadable. checkUpdates() later fetches both lists over HTTP on a background thread, swaps them
 * in and saves the raw JSON to the same file for the next init(). Every read and replacement of
 * the lists locks on the class monitor, so readers never see a list halfway through being rebuilt.
 * Until init() runs, both lists are empty and get() returns null.
 */
package com.fenvinor.applibs.common;

import android.content.Context;
import android.util.Log;

import com.fenvinor.applibs.common.util.FileHelper;
import com.fenvinor.applibs.data.DownloadHost;
import com.fenvinor.applibs.data.ModelUrls;
import com.fenvinor.applibs.entity.CardModel;
import com.fenvinor.applibs.entity.enumeration.CardType;
import com.fenvinor.applibs.entity.model.fullcolor.FullColorCardModel;
import com.fenvinor.applibs.entity.model.simplecolor.SimpleColorCardModel;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public class CardModelListManager {

    private static final String TAG = "CardModelListManager";

    /**
     * Guarded by the CardModelListManager.class monitor, which is also the lock taken by the
     * static synchronized getters.
     */
    private static final List<SimpleColorCardModel> sSimpleColorModels = new ArrayList<>();
    private static final List<FullColorCardModel> sFullColorModels = new ArrayList<>();

    /**
     * Runs file and asset I/O on the calling thread. If both sources fail, the array is null and
     * the reset leaves that list empty, because the exception from length() is caught after
     * clear().
     */
    public static void init(Context context) {
        JSONArray array = getCardModels(context, CardType.FULL_COLOR);
        resetFullColorModels(array);

        array = getCardModels(context, CardType.SIMPLE_COLOR);
        resetSimpleColorModels(array);
    }

    /**
     * Linear scan that returns the first model with a matching id. It returns null for an unknown
     * id or for any card type other than the two handled here. The lock is held during iteration
     * so a concurrent reset cannot change the list mid-loop.
     */
    public static CardModel get(CardType cardType, int id) {
        if (cardType == CardType.SIMPLE_COLOR) {
            synchronized (CardModelListManager.class) {
                for (SimpleColorCardModel item : sSimpleColorModels) {
                    if (item.getId() == id) {
                        return item;
                    }
                }
            }
        } else if (cardType == CardType.FULL_COLOR) {
            synchronized (CardModelListManager.class) {
                for (FullColorCardModel item : sFullColorModels) {
                    if (item.getId() == id) {
                        return item;
                    }
                }
            }
        }

        return null;
    }

    /**
     * Returns a new list with the simple-colour models first, then the full-colour models.
     */
    public static synchronized List<CardModel> getCardModels() {
        List<CardModel> results = new ArrayList<>();
        results.addAll(sSimpleColorModels);
        results.addAll(sFullColorModels);
        return results;
    }

    public static synchronized List<SimpleColorCardModel> getSimpleColorModels() {
        return new ArrayList<>(sSimpleColorModels);
    }

    public static synchronized List<FullColorCardModel> getFullColorModels() {
        return new ArrayList<>(sFullColorModels);
    }

    /**
     * Returns at once and does the work on a new thread. Each list is fetched in its own try
     * block, so a failed full-colour request does not stop the simple-colour request.
     */
    public static void checkUpdates(final Context context) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                OkHttpClient client = new OkHttpClient.Builder()
                        .connectTimeout(15, TimeUnit.SECONDS)
                        .writeTimeout(10, TimeUnit.SECONDS)
                        .readTimeout(10, TimeUnit.SECONDS)
                        .build();

                try {
                    Request request = new Request.Builder().url(DownloadHost.resolve(ModelUrls.getFullColorModelsUrl())).build();
                    Response response = client.newCall(request).execute();
                    // A body that is not a JSON array throws here, before anything is reset, so
                    // the current list and the saved file stay as they were.
                    String content = response.body().string();
                    JSONArray jsonArray = new JSONArray(content);
                    // An empty array is ignored: it would otherwise wipe the list and save a file
                    // that init() treats as unusable.
                    if (jsonArray.length() > 0) {
                        resetFullColorModels(jsonArray);
                        String targetFile = FileHelper.getCardModelListFilePath(context, CardType.FULL_COLOR);
                        // Writes the exact response text, which is the same text
                        // getCardModelsFromDownloadFile parses on the next init().
                        FileHelper.writeData(content, targetFile);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    Request request = new Request.Builder().url(DownloadHost.resolve(ModelUrls.getSimpleColorModelsUrl())).build();
                    Response response = client.newCall(request).execute();
                    String content = response.body().string();
                    JSONArray jsonArray = new JSONArray(content);
                    if (jsonArray.length() > 0) {
                        resetSimpleColorModels(jsonArray);
                        String targetFile = FileHelper.getCardModelListFilePath(context, CardType.SIMPLE_COLOR);
                        FileHelper.writeData(content, targetFile);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Holds the lock for the whole clear-and-rebuild so readers wait rather than see a partial
     * list. If element 3 of 5 fails to parse, the catch leaves only the first 2 models in the
     * list.
     */
    private static void resetFullColorModels(JSONArray jsonArray) {
        synchronized (CardModelListManager.class) {
            try {
                sFullColorModels.clear();
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jobj = jsonArray.getJSONObject(i);
                    FullColorCardModel model = new FullColorCardModel(jobj);
                    sFullColorModels.add(model);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private static void resetSimpleColorModels(JSONArray jsonArray) {
        synchronized (CardModelListManager.class) {
            try {
                sSimpleColorModels.clear();
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jobj = jsonArray.getJSONObject(i);
                    SimpleColorCardModel model = new SimpleColorCardModel(jobj);
                    sSimpleColorModels.add(model);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Fallback rule: the downloaded file wins unless it yields null or an empty array, in which
     * case the bundled asset is used.
     */
    private static JSONArray getCardModels(Context context, CardType cardType) {
        JSONArray array = getCardModelsFromDownloadFile(context, cardType);
        if (array == null || array.length() <= 0) {
            array = getCardModelsFromAsset(context, cardType);
        }
        return array;
    }

    private static JSONArray getCardModelsFromDownloadFile(Context context, CardType cardType) {
        String targetFile = FileHelper.getCardModelListFilePath(context, cardType);
        File file = new File(targetFile);
        // A missing or zero-length file skips reading entirely and returns null, which sends
        // getCardModels to the asset.
        if (file.exists() && file.length() != 0L) {
            BufferedReader reader = null;
            try {
                reader = new BufferedReader(new InputStreamReader(new FileInputStream(targetFile), "UTF-8"));
                StringBuilder builder = new StringBuilder();
                String buffer;
                // Lines are joined with no separator. That does not change how the JSON parses,
                // because newlines between JSON tokens are only whitespace.
                while ((buffer = reader.readLine()) != null) {
                    builder.append(buffer);
                }

                return new JSONArray(builder.toString());
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            // Reached only after a read or parse exception, so the caller falls back to the asset.
            return null;
        } else {
            Log.d(TAG, "getCardModelsFromDownloadFile:: file is empty!");
            return null;
        }
    }

    private static JSONArray getCardModelsFromAsset(Context context, CardType cardType) {
        // Only SIMPLE_COLOR selects the simple-colour asset; every other type reads the
        // full-colour asset.
        String targetFile = cardType == CardType.SIMPLE_COLOR ? "simple_color_models.json" : "full_color_models.json";
        BufferedReader reader = null;
        try {
            InputStream in = context.getAssets().open(targetFile);
            reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
            StringBuilder builder = new StringBuilder();
            String buffer;
            while ((buffer = reader.readLine()) != null) {
                builder.append(buffer);
            }

            return new JSONArray(builder.toString());
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return null;
    }
}
