/*
 * Stores a list of class records as one JSON array in a file named classArr.txt, in the directory
 * KMFileManager gives for class records. localClassModels parses that file into KMClassModel
 * objects. saveClass serializes a whole list back and replaces the file, so callers load the list,
 * change it and save it in full. Each record holds a name, creation time, device id, an index and
 * two maps.
 */
package com.garmenix.android_teacher.t_model;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.garmenix.android_teacher.tools.KMFileManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class KMClassModel implements Serializable {
    private String name;
    private String createTime;
    private String deviceId;
    private int index;
    /**
     * Both maps start empty, so a record built in code returns non-null maps until a setter
     * replaces them.
     */
    private Map lanInfo = new HashMap();
    private Map internetInfo = new HashMap();


    /**
     * A missing file gives an empty list. Lines are rejoined with newline separators. If reading
     * fails part-way, the stack trace is printed and the text read so far is still parsed. The
     * top-level JSON value must be an array, since the result is cast to JSONArray. Elements that
     * are not objects, such as a bare number or string, are skipped.
     */
    public static ArrayList<KMClassModel> localClassModels(Context context) {
        String classPath = KMFileManager.getInstance().getClassRecordsPath(context) + "classArr.txt";
        File classFile = new File(classPath);
        ArrayList<KMClassModel> cArr;
        if (classFile.exists()) {

            StringBuilder sb = new StringBuilder();
            try (BufferedReader br = new BufferedReader(new FileReader(classFile))) {
                String line;
                while ((line = br.readLine()) != null) {
                    sb.append(line);
                    sb.append('\n');
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

            cArr = new ArrayList<KMClassModel>();
            String ser = sb.toString();
            // An existing but empty file skips parsing and returns the empty list.
            if (ser.length() > 0) {
                JSONArray parsed = (JSONArray) JSON.parse(ser);  //将json数组
                Iterator it = parsed.iterator();  //创建一个迭代器
                while (it.hasNext()) {  //遍历判断是否有下一个元素
                    Object obj = it.next();
                    if (obj instanceof JSONObject) {
                        cArr.add(((JSONObject) obj).toJavaObject(KMClassModel.class));  //添加到集合
                    }
                }
            }
            return cArr;
        } else {
            cArr = new ArrayList<KMClassModel>();
            return cArr;
        }
    }

    /**
     * The file is overwritten, not appended to, so it holds only the list passed in; an empty list
     * is written as an empty JSON array. Write errors are rethrown unchecked rather than printed
     * as in the read path.
     */
    public static void saveClass(Context context, ArrayList<KMClassModel> cArr) {
        String jsonName = JSON.toJSONString(cArr);
        String classPath = KMFileManager.getInstance().getClassRecordsPath(context) + "classArr.txt";
        try (FileWriter fileWriter = new FileWriter(classPath)) {
            fileWriter.write(jsonName);
            fileWriter.flush();//这一步非常重要：强制将缓存中的数据写到文件中
            fileWriter.close(); //这一步非常重要：关闭这个写入流
        } catch (IOException exception) {
            throw new RuntimeException(exception);
        }

    }

    public String getCreateTime() {
        return createTime;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public int getIndex() {
        return index;
    }

    public String getName() {
        return name;
    }

    public Map getLanInfo() {
        return lanInfo;
    }

    public Map getInternetInfo() {
        return internetInfo;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setLanInfo(Map lanInfo) {
        this.lanInfo = lanInfo;
    }

    public void setName(String name) {
        this.name = name;
    }


    public void setInternetInfo(Map internetInfo) {
        this.internetInfo = internetInfo;
    }
}
