/*
 * Holds one Gson instance behind a holder-class singleton and wraps conversions between objects,
 * maps, JSON text and asset files. A Gson given to setGson before the first getInstance call
 * replaces the default one. The constructor then clears that static slot, so a later setGson call
 * does not affect the built instance. The default Gson writes whole-number doubles as integers,
 * formats dates with a millisecond pattern and pretty-prints. The parsing helpers log failures and
 * return null instead of throwing.
 */
package com.ixralio.lib.core.utils;

import android.content.res.AssetManager;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializer;
import com.orhanobut.logger.Logger;
import com.ixralio.lib.core.CoreProvider;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.util.Map;

/**
 * json 工具类
 */
public class GsonUtil {

    /**
     * Read only once, by the constructor, which resets it to null afterward.
     */
    private static Gson customGson = null;

    /**
     * Takes effect only if it runs before the first getInstance call; a null argument is ignored,
     * so the default builder stays in use.
     */
    public static void setGson(Gson gson) {
        if (gson == null) return;
        GsonUtil.customGson = gson;
    }

    public static GsonUtil getInstance() {
        return GsonUtil.HOLDER.instance;
    }

    private static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss.SSS";

    private Gson gson;

    private GsonUtil() {
        gson = null == customGson ? new GsonBuilder()
                //注册一个Double转换器 避免小数点后为零的数值转换后包含 .0 后缀
                .registerTypeAdapter(Double.class, (JsonSerializer<Double>) (src, typeOfSrc, context) -> {
                    // Compares the double with its long truncation: 3.0 equals 3 and is written as
                    // 3, while 3.5 stays 3.5.
                    if (src == src.longValue()) {
                        return new JsonPrimitive(src.longValue());
                    }
                    return new JsonPrimitive(src);
                })
                .setDateFormat(DATE_FORMAT)
                .setPrettyPrinting()
                .create() : customGson;
        customGson = null;
    }

    public String toJson(Object data) {
        // Null input gives an empty string, not the JSON literal null.
        if (data == null) return "";
        return gson.toJson(data);
    }

    /**
     * 解析json至对应的javaBean中
     *
     * @param json json
     * @param type javaBean对应的class
     */
    public <T> T toObj(String json, Object type) {
        try {
            // A Class object is itself a Type, so passing a Class also takes this branch.
            if (type instanceof Type) {
                return gson.fromJson(json, (Type) type);
            } else {
                return gson.fromJson(json, (Class<T>) type);
            }
        } catch (Exception e) {
            // Any parse failure, such as malformed JSON, is logged and turned into null, so
            // callers must check the result for null.
            e.printStackTrace();
            Logger.e(e.getMessage() + "");
            return null;
        }
    }

    /**
     * Converts the map by writing it to JSON text and parsing that text into the target type.
     */
    public <T> T toObj(Map<String, Object> jsonMap, Object type) {
        try {
            if (type instanceof Type) {
                return gson.fromJson(toJson(jsonMap), (Type) type);
            } else {
                return gson.fromJson(toJson(jsonMap), (Class<T>) type);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.e(e.getMessage() + "");
            return null;
        }
    }


    /**
     * 解析bean成map
     *
     * @param bean 解析的bean对象
     * @return map
     */
    public Map<String, Object> toMap(Object bean) {
        // Gives null for a null bean. Otherwise the bean is serialized and parsed back with the
        // raw Map class, so Gson picks the value types, for example numbers as Double.
        if (bean == null) return null;
        return toObj(toJson(bean), Map.class);
    }

    /**
     * 获取assert文件夹下的文件中的json
     *
     * @param fileName 文件名称  参数只要文件名+后缀类型即可  会在assert文件夹下进行读取
     * @return obj
     */
    public <T> T getAssetsJson(String fileName, Object type) {
        // Gathers the whole asset before parsing, because toObj needs the complete JSON text.
        StringBuilder builder = new StringBuilder();
        // 逐行读取assets中的文件
        AssetManager asset = CoreProvider.getApplication().getAssets();
        // Lines are joined without separators, which JSON allows, but newlines inside string
        // values are lost; the reader is closed in every case.
        try (BufferedReader bf = new BufferedReader(new InputStreamReader(
                asset.open(fileName)))) {
            String line;
            while ((line = bf.readLine()) != null) {
                builder.append(line);
            }
            // Parse errors are handled inside toObj and give null; an IOException, such as a
            // missing asset, is caught below and also gives null.
            return toObj(builder.toString(), type);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns the same instance that every conversion here uses, whether it is the custom one or
     * the default one.
     */
    public Gson getGson() {
        return gson;
    }

    /**
     * The holder class is loaded on the first getInstance call, and class initialization runs the
     * constructor exactly once.
     */
    private static class HOLDER {
        static GsonUtil instance = new GsonUtil();
    }
}
