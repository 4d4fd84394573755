/*
 * Holds one home-page content entry read from a JSON object with upper-case keys, and builds the
 * relative link and query string that open its detail page. The JSON constructor copies each
 * present key into a matching string field. getLinkUrl gives a fixed path, and getParam joins id,
 * title, newsdetailsname and pagename into the query that goes with it. Getters return fields as
 * read, so a key absent from the JSON gives null.
 */
package com.brameza.xuepay.sdu.model;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONObject;

public class HomeContentInfo {
    private String ro;
    private String title;
    private String etitle;
    private String id;
    private String newsdetailsname;
    private String pagename;
    private String menuid;
    private String fbtime;
    private String name;
    private String ename;
    private String conname;
    private String pid;
    private String author;
    private String picurl;
    private String outurl;
    private String conname2;

    public HomeContentInfo() {

    }

    /**
     * Only keys present in item are read. Any exception ends reading at that key: earlier fields
     * keep their values, later ones stay null, and nothing is reported.
     */
    public HomeContentInfo(JSONObject item) {
        if(item!=null){
            try {

                if (item.has("RO")) {
                    ro = item.getString("RO");
                }
                if (item.has("TITLE")) {
                    title = item.getString("TITLE");
                }
                if (item.has("ETITLE")) {
                    etitle = item.getString("ETITLE");
                }
                if (item.has("ID")) {
                    id = item.getString("ID");
                }
                if (item.has("NEWSDETAILSNAME")) {
                    newsdetailsname = item.getString("NEWSDETAILSNAME");
                }
                if (item.has("PAGENAME")) {
                    pagename = item.getString("PAGENAME");
                }
                if (item.has("MENUID")) {
                    menuid = item.getString("MENUID");
                }
                if (item.has("FBTIME")) {
                    fbtime = item.getString("FBTIME");
                }
                if (item.has("NAME")) {
                    name = item.getString("NAME");
                }
                if (item.has("ENAME")) {
                    ename = item.getString("ENAME");
                }
                if (item.has("CONNAME")) {
                    conname = item.getString("CONNAME");
                }
                if (item.has("PID")) {
                    pid = item.getString("PID");
                }
                if (item.has("AUTHOR")) {
                    author = item.getString("AUTHOR");
                }
                if (item.has("PICURL")) {
                    picurl = item.getString("PICURL");
                }
                if (item.has("CONNAME2")) {
                    conname2 = item.getString("CONNAME2");
                }

                if (item.has("OUTURL")) {
                    outurl= item.getString("OUTURL");  // 外链
                }
            } catch (Exception e) {

            }
        }

    }
    public String getOuturl(){
        return  outurl;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Returns the raw FBTIME text as the item's time, with no date parsing.
     */
    public String getTime() {
        return fbtime;
    }

    public String getEtitle() {
        return etitle;
    }

    public String getEname() {
        return ename;
    }

    public String getName() {
        return name;
    }

    public String getAuthor() {
        return author;
    }

    public String getPicurl() {
        return picurl;
    }
    public String getLinkUrl(){
        // The path is the same for every item; items are told apart only by the query from
        // getParam.
        return "/Category/pPageDetails";
    }

    public String getParam(){
        String param="";
        try {
             // Only title is URL-encoded; the other three go in raw, and a null one appears as the
             // text null. Example: id 12, title "a b", newsdetailsname N and pagename P give
             // id=12&title=a+b&newsdetailsname=N&pagename=P. title must be non-null, because
             // URLEncoder.encode throws NullPointerException on null and only
             // UnsupportedEncodingException is caught, which leaves the empty string.
             param="id="+id+"&title="+ URLEncoder.encode(title,"UTF-8")+"&newsdetailsname="+newsdetailsname
                    +"&pagename="+pagename;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return param;
    }
}
