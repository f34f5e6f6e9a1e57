/*
 * Image source that lets React image strings name Android mipmap resources by adding a "mipmap:"
 * prefix. After the parent constructor has set its own URI, the constructor overwrites the
 * parent's mUri with the result of computeUri. A string with a scheme is kept as parsed. A string
 * with no scheme, or one that fails to parse, becomes a res URI built from a resource id, or
 * Uri.EMPTY when no id is found. Mipmap names are looked up in the mipmap resource type and cached
 * in ResourceDrawableIdHelper's id map; other names use the helper's normal drawable lookup.
 */
package com.ixralio.lib.react.module.image;

import android.content.Context;
import android.net.Uri;

import com.facebook.react.views.imagehelper.ImageSource;
import com.facebook.react.views.imagehelper.ResourceDrawableIdHelper;

import java.lang.reflect.Field;
import java.util.Map;

public class SupportImageSource extends ImageSource {

    private static final String TAG = "SupportImageSource";
    private static final String MIPMAP = "mipmap:";

    /**
     * Set in the constructor and reused by computeLocalUri to reach the parent's isResource field.
     */
    private Class<?> superclass;

    public SupportImageSource(Context context, String source) {
        this(context, source, 0.0, 0.0);
    }

    public SupportImageSource(Context context, String source, double width, double height) {
        super(context, source, width, height);
        try {
            superclass = this.getClass().getSuperclass();
            if (superclass == null) {
                return;
            }
            Field uriField = superclass.getDeclaredField("mUri");
            uriField.setAccessible(true);
            uriField.set(this, computeUri(context, source));
        } catch (NoSuchFieldException | IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    private Uri computeUri(Context context, String source) {
        // For example, "mipmap:ic_launcher" becomes "ic_launcher", which has no scheme and so goes
        // through the mipmap lookup. replace removes every occurrence of the prefix, not just the
        // leading one.
        final boolean isMipmap = source.startsWith(MIPMAP);
        if (isMipmap) {
            source = source.replace(MIPMAP, "");
        }
        Uri uri;
        try {
            uri = Uri.parse(source);
            // Verify scheme is set, so that relative uris (like 'test') are not
            // loaded.
            if (uri.getScheme() == null) {
                uri = computeLocalUri(context, source, isMipmap);
            }
        } catch (Exception e) {
            // malformed uri, resolve it as a local resource instead
            uri = computeLocalUri(context, source, isMipmap);
        }
        return uri;
    }

    private Uri computeLocalUri(Context context, String source, boolean isMipmap) {
        int resId;
        try {
            Field isResourceField = superclass.getDeclaredField("isResource");
            isResourceField.setAccessible(true);
            // isResource is set to true before the lookup, so it stays true even when no id is
            // found and Uri.EMPTY is returned.
            isResourceField.set(this, true);
            if (isMipmap) {
                resId = getResourceDrawableId(context, source);
            } else {
                resId = ResourceDrawableIdHelper.getInstance().getResourceDrawableId(context, source);
            }
        } catch (NoSuchFieldException | IllegalAccessException e) {
            e.printStackTrace();
            resId = 0;
        }
        return resId > 0 ?
                new Uri.Builder().scheme("res")
                        .path(String.valueOf(resId))
                        .build()
                : Uri.EMPTY;
    }

    private int getResourceDrawableId(Context context, String name) throws NoSuchFieldException, IllegalAccessException {
        if (name == null || name.isEmpty()) {
            return 0;
        }
        final ResourceDrawableIdHelper helper = ResourceDrawableIdHelper.getInstance();
        // Normalises the name, for example "Ic-Launcher" to "ic_launcher". Because '-' becomes '_'
        // first, a negative number such as "-5" no longer parses as an int.
        name = name.toLowerCase().replace("-", "_");

        // 尝试转为数字
        try {
            return Integer.parseInt(name);
        } catch (NumberFormatException e) {
            // ignore
        }

        // The lookup shares the helper's id cache, under a "mipmap:" key so that mipmap ids and
        // drawable ids of the same name stay apart.
        synchronized (this) {
            final Field idMapField = helper.getClass().getDeclaredField("mResourceDrawableIdMap");
            idMapField.setAccessible(true);
            Map<String, Integer> idMap = (Map<String, Integer>) idMapField.get(helper);
            if (idMap.containsKey(MIPMAP + name)) {
                return idMap.get(MIPMAP + name);
            }
            int id = context.getResources().getIdentifier(
                    name,
                    "mipmap", // 从 mipmap 目录查找资源
                    context.getPackageName());
            // A missing resource gives id 0, and that 0 is cached too, so later lookups of the
            // same name return 0 without calling getIdentifier again.
            idMap.put(MIPMAP + name, id);
            return id;
        }
    }
}
