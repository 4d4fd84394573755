/*
 * Wraps one named SharedPreferences file, opened in private mode by the constructor, and offers
 * typed save, load and remove calls over it. Every save or remove opens its own editor, applies
 * one change or one batch and returns the result of commit(), so true means the change reached
 * storage. Loads return fixed defaults when a key is absent: null for strings, zero for numbers,
 * and false for booleans except four listed keys. Objects are stored as Java-serialized bytes
 * turned into a Base64 string under one key, and read back by reversing both steps.
 */
package com.brameza.synjonessportsbracelet.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;
import java.util.List;
import java.util.Map;

/**
 * 保存数据到本地
 * 保存，修改，删除，查找
 */
public class SharePreferenceUtil {
    private final int MODE = Context.MODE_PRIVATE;
    /**
     * The one preferences file that every method reads and writes; it is fixed by the constructor,
     * so another file name needs another instance.
     */
    private final SharedPreferences sharedpreferences;
    private final String MAK = "innoview";

    public SharePreferenceUtil(Context context, String sharePreferenceDocumentName) {
        sharedpreferences = context.getSharedPreferences(sharePreferenceDocumentName, Context.MODE_PRIVATE);
    }

    /**
     * 保存string
     */
    public boolean saveSharedPreferences(String key, String value) {
        SharedPreferences.Editor editor = sharedpreferences.edit();
        editor.putString(key, value);
        // commit() writes synchronously on the calling thread and reports success, so callers can
        // act on the returned flag.
        return editor.commit();
    }

    /**
     * 取出保存的字符串
     */
    public String loadStringSharedPreference(String key) {
        // An absent key yields null, not an empty string.
        return sharedpreferences.getString(key, null);
    }

    /**
     * 保存int
     */
    public boolean saveSharedPreferences(String key, int value) {
        Editor editor = sharedpreferences.edit();
        editor.putInt(key, value);
        return editor.commit();
    }

    /**
     * 取出保存的int
     */
    public int loadIntSharedPreference(String key) {
        // An absent key and a stored 0 both read back as 0, so callers cannot tell them apart.
        return sharedpreferences.getInt(key, 0);
    }

    /**
     * 保存Float
     */
    public boolean saveSharedPreferences(String key, float value) {
        Editor editor = sharedpreferences.edit();
        editor.putFloat(key, value);
        return editor.commit();
    }

    /**
     * 取出保存的Float
     */
    public float loadFloatSharedPreference(String key) {
        return sharedpreferences.getFloat(key, 0);
    }

    /**
     * 保存Long
     */
    public boolean saveSharedPreferences(String key, Long value) {
        Editor editor = sharedpreferences.edit();
        // The Long is unboxed here, so a null value throws NullPointerException before anything is
        // written; the Boolean overload behaves the same.
        editor.putLong(key, value);
        return editor.commit();
    }

    /**
     * 取出保存的Long
     */
    public long loadLongSharedPreference(String key) {
        return sharedpreferences.getLong(key, 0);
    }

    /**
     * 保存Boolean
     */
    public boolean saveSharedPreferences(String key, Boolean value) {
        Editor editor = sharedpreferences.edit();
        editor.putBoolean(key, value);
        return editor.commit();
    }

    /**
     * 取出保存的Boolean
     */
    public boolean loadBooleanSharedPreference(String key) {
        boolean result = false;
        // Matching is case-insensitive and key must be non-null; these four keys read as true when
        // absent, so a fresh file reports isShowGuide as true, while any other absent key reads
        // false.
        if (key.equalsIgnoreCase("isSave") || key.equalsIgnoreCase("pushServiceOpen") || key.equalsIgnoreCase("isShowGuide") || key.equalsIgnoreCase("savephotosuccess"))
            result = sharedpreferences.getBoolean(key, true);
        else
            result = sharedpreferences.getBoolean(key, false);
        return result;
    }

    /**
     * 存放多个数据
     *
     * @param preKey 这组数据的key前缀
     * @param value  数据
     */
    public boolean saveAllSharePreference(String preKey, List<?> value) {
        // Element i is stored under preKey followed by i, so preKey "step" with three items gives
        // keys step0, step1 and step2.
        int size = value.size();
        boolean saved = false;
        Editor edit;
        Object item;
        // An empty list never opens an editor and returns false.
        if (size >= 1) {
            edit = sharedpreferences.edit();
            // Only the first element picks the branch, so every element must share its type; a
            // later element of another type raises ClassCastException, and a first element of any
            // other type commits with no changes.
            item = value.get(0);
            if (item instanceof String) {
                for (int i = 0; i < size; i++) {
                    String element = (String) value.get(i);
                    edit.putString(preKey + i, element);
                }
            } else if (item instanceof Long) {
                for (int i = 0; i < size; i++) {
                    Long element = (Long) value.get(i);
                    edit.putLong(preKey + i, element);
                }
            } else if (item instanceof Float) {
                for (int i = 0; i < size; i++) {
                    Float element = (Float) value.get(i);
                    edit.putFloat(preKey + i, element);
                }
            } else if (item instanceof Integer) {
                // Integers are widened and stored with putLong, so they must be read back with
                // getLong rather than getInt.
                for (int i = 0; i < size; i++) {
                    Integer element = (Integer) value.get(i);
                    edit.putLong(preKey + i, element);
                }
            } else if (item instanceof Boolean) {
                for (int i = 0; i < size; i++) {
                    Boolean element = (Boolean) value.get(i);
                    edit.putBoolean(preKey + i, element);
                }
            }
            saved = edit.commit();
        }
        return saved;
    }

    /**
     * 加载文件中的全部数据
     */
    public Map<String, ?> loadAllSharePreference(String preKey) {
        return sharedpreferences.getAll();
    }

    /**
     * 删除key
     */
    public boolean removeKey(String key) {
        Editor editor = sharedpreferences.edit();
        editor.remove(key);
        return editor.commit();
    }

    /**
     * 删除文件中的所有key
     */
    public boolean removeAllKey() {
        Editor editor = sharedpreferences.edit();
        // clear() removes every key in this file, whichever method saved it.
        editor.clear();
        return editor.commit();
    }

    /**
     * 保存对象(先序列化,用base64转义保存到文件里)
     */
    public boolean saveObjByBase64ToShared(String objName, Object obj) {
        // 创建字节输出流
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
            // 创建字节对象输出流
            ObjectOutputStream oos = new ObjectOutputStream(baos);
            // 然后通过writeObject()方法将对象写到流里面去
            oos.writeObject(obj);
            // Closing flushes the object stream's internal buffer into baos; reading baos before
            // this could miss trailing bytes.
            oos.close();
        } catch (Exception e) {
            // Any write failure, such as an object graph that is not Serializable, returns false
            // and leaves the stored value untouched.
            return false;
        }
        // base64转义从字节流里面转换成字符串出来
        String base64 = new String(Base64.encode(baos.toByteArray(), Base64.DEFAULT));
        // Base64.DEFAULT inserts line breaks into the string; decoding with the same flag accepts
        // them.
        Editor editor = sharedpreferences.edit();
        editor.putString(objName, base64);
        return editor.commit();
    }

    /**
     * 读取对象(先用base64解码,再反序列化)
     */
    public Object loadObjByBase64ToShared(String objName) {
        // 保存到文件里面去的字符串
        String base64 = sharedpreferences.getString(objName, "");
        // 转义成字节
        byte[] base64Bytes = Base64.decode(base64.getBytes(), Base64.DEFAULT);
        // 创建字节输入流
        ByteArrayInputStream bais = new ByteArrayInputStream(base64Bytes);
        // A missing key decodes to zero bytes, so the ObjectInputStream constructor reaches end of
        // stream and the IOException branch returns null; callers must cast a non-null result to
        // the saved type.
        Object obj = null;
        try {
            // 创建字节对象输入流
            ObjectInputStream ois;
            ois = new ObjectInputStream(bais);
            try {
                // 然后通过readObject()读取对象
                obj = ois.readObject();
                bais.close();
                ois.close();
                return obj;
            } catch (ClassNotFoundException e) {
                // An unknown class falls through to the final return with obj still null.
                e.printStackTrace();
            }
        } catch (StreamCorruptedException e1) {
            // StreamCorruptedException is caught before its superclass IOException; both paths
            // return null.
            e1.printStackTrace();
            return obj;
        } catch (IOException e1) {
            e1.printStackTrace();
            return obj;
        }
        return obj;
    }
}
