/*
 * Stores user templates as a JSON array in templates.json inside the images directory and reads
 * the bundled catalog from the app assets. Every add or remove rewrites the whole file and bumps a
 * counter in SharedPreferences, so TemplateSelectionActivity can compare versions and detect
 * changes made while it was hidden. loadTemplates builds the grid list in display order: the
 * new-photo item, then user templates in stored order, then bundled templates shuffled.
 */
package com.wellalor.Pereface.activities.templates;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;

import app.util.PathUtils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TemplateRepository {
    private Context context;

    public TemplateRepository(Context c) {
        context = c;
    }

    /**
     * Goes through getStorageDir, which creates the images directory if it is missing before the
     * path is built.
     */
    private File getTemplatesFile() {
        return new File(getStorageDir(), "templates.json");
    }

    /**
     * A missing file or contents that fail to parse as JSON give an empty array, so callers can
     * iterate the result without a check.
     */
    private JSONArray readUserTemplates() {
        File file = getTemplatesFile();
        try {
            if (file.exists()) {
                String usersTemplatesString = readFile(file);
                return new JSONArray(usersTemplatesString);
            } else {
                return new JSONArray();
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return new JSONArray();
        }
    }

    /**
     * Reads the bundled catalog asset into a single buffer and decodes it as UTF-8. On IOException
     * it logs the error and returns null.
     */
    public static String loadBundledTemplates(Context context) {
        try {
            InputStream is = context.getAssets().open("assets/resources/templates.json");
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            String json = new String(buffer, "UTF-8");
            return json;
        } catch (IOException ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Replaces the file's contents with the whole array. IO errors are logged and not rethrown.
     */
    private void writeUserTemplates(JSONArray templates) {
        File file = getTemplatesFile();

        try {
            String data = templates.toString();

            OutputStream os = new FileOutputStream(file);
            Writer ow = new OutputStreamWriter(os, "UTF-8");
            BufferedWriter writer = new BufferedWriter(ow);

            writer.write(data);
            writer.flush();

            writer.close();
            ow.close();
            os.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads a text file line by line, appending a newline after each line. Any exception makes it
     * return null.
     */
    public static String readFile(File file) {
        try {
            InputStream is = new FileInputStream(file);
            Reader ir = new InputStreamReader(is, "UTF-8");
            BufferedReader reader = new BufferedReader(ir);

            StringBuilder sb = new StringBuilder();

            String line = null;
            while ((line = reader.readLine()) != null) {
                sb.append(line);
                sb.append("\n");
            }
            reader.close();
            ir.close();
            is.close();

            return sb.toString();
        } catch (Exception ex) {
            return null;
        }
    }


    /**
     * Increments the counter under user_templates_version in the private "prefs" file. commit
     * writes synchronously, so getTemplatesVersion sees the new value immediately.
     */
    private void bumpTemplatesVersion() {
        SharedPreferences sharedPreferences = context.getSharedPreferences("prefs", Context.MODE_PRIVATE);
        long version = sharedPreferences.getLong("user_templates_version", 0);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putLong("user_templates_version", version+1);
        editor.commit();
    }

    public final ArrayList loadTemplates() {
        ArrayList items = new ArrayList(201);
        TemplateItem newPhotoItem = TemplateItem.createNewPhotoItem();
        // The new-photo item goes in first, so it always occupies the first cell of the grid.
        items.add(newPhotoItem);

        try {
            Collection collection = new ArrayList(100);

            JSONArray jsonTemplates = readUserTemplates();
            for (int i = 0; i < jsonTemplates.length(); ++i) {
                try {
                    // A non-object entry, or one without an image key, throws here and is skipped,
                    // so one bad record does not drop the rest.
                    JSONObject jsonTemplate = jsonTemplates.getJSONObject(i);
                    TemplateItem userItem = TemplateItem.createUserItem(jsonTemplate,
                            Uri.fromFile(new File(PathUtils.getImagesDir(context) + File.separator + jsonTemplate.getString("image"))));
                    collection.add(userItem);
                }
                catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            items.addAll(collection);

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        Collection unsorted = new ArrayList(100);

        String rawJsonData = loadBundledTemplates(context);
        try {
            // A JSONException, whether from the asset or from an entry without an image key, ends
            // the loop and keeps the bundled items created before it.
            JSONObject jsonData = new JSONObject(rawJsonData);
            JSONArray jsonTemplates = jsonData.getJSONArray("images");

            for (int i = 0; i < jsonTemplates.length(); ++i) {
                JSONObject curTemplate = jsonTemplates.getJSONObject(i);

                // Bundled images are addressed through the android_asset file URI scheme.
                Uri imageUri = Uri.parse("file:///android_asset/assets/images/" + curTemplate.getString("image"));
                // Data is null for bundled items, order records the asset index i, and the image
                // file name doubles as the item name.
                TemplateItem bundledItem = TemplateItem.createBundled(null, imageUri, i, curTemplate.getString("image"));
                unsorted.add(bundledItem);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        //instead of sorting, just randomize the bundled items
        List templatesList = new ArrayList(unsorted);
        Collections.shuffle(templatesList);

        items.addAll(templatesList);

        return items;
    }

    /**
     * Returns a new SkinConfig bound to this context on each call.
     */
    public final SkinConfig getSkinConfig() {
        String skinPath = "backend_data" + File.separator + "skin.json";
        return new SkinConfig(context);
    }

    /**
     * Creates the images directory and any missing parents when the directory does not exist yet.
     */
    public final File getStorageDir() {
        File dir = new File(PathUtils.getImagesDir(context));

        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    /**
     * Returns 0 until a template has been added or removed; the activity compares this value
     * between loads.
     */
    public final long getTemplatesVersion() {
        SharedPreferences sharedPreferences = context.getSharedPreferences("prefs", Context.MODE_PRIVATE);
        long version = sharedPreferences.getLong("user_templates_version", 0);
        return version;
    }

    /**
     * Drops every entry whose image matches the URI's last path segment, then rewrites the file
     * and bumps the version, even when nothing matched.
     */
    public final void removeUserTemplate(Uri imageUri) {
        String imageName = imageUri.getLastPathSegment();
        JSONArray templates = readUserTemplates();
        JSONArray updatedTemplates = new JSONArray();
        for (int i = 0; i < templates.length(); i++) {
            try {
                // Malformed entries throw and are left out of the rewritten array.
                JSONObject template = templates.getJSONObject(i);

                if (!template.getString("image").equals(imageName)) {
                    updatedTemplates.put(template);
                }
            } catch (Exception ex) {
            }
        }
        writeUserTemplates(updatedTemplates);

        bumpTemplatesVersion();
    }

    /**
     * Puts a copy of the template, keyed by the URI's file name, first as the newest entry, then
     * appends older entries whose image differs, so re-adding an image moves it to the front. With
     * 15 stored entries, the loop stops right after the tenth older entry is copied.
     */
    public final void addUserTemplate(JSONObject template, Uri imageUri) {
        String imageName = imageUri.getLastPathSegment();
        JSONArray templates = readUserTemplates();
        JSONArray updatedTemplates = new JSONArray();
        JSONObject myTemplate = null;
        try {
            // Copying through toString leaves the caller's object unchanged when the image key is
            // set.
            myTemplate = new JSONObject(template.toString());
            myTemplate.put("image", imageName);
        } catch (JSONException e) {
        }
        updatedTemplates.put(myTemplate);
        for (int i = 0; i < templates.length(); i++) {
            try {
                JSONObject templ = templates.getJSONObject(i);
                if (!templ.getString("image").equals(imageName)) {
                    updatedTemplates.put(templ);
                }
                if (updatedTemplates.length() > 10) {
                    break;//keep at most 11 templates
                }

            } catch (Exception ex) {
            }
        }
        writeUserTemplates(updatedTemplates);

        bumpTemplatesVersion();
    }






}
