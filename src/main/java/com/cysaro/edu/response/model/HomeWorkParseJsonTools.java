/*
 * Parses homework server replies, whose items sit in a top-level "data" array, into lists of
 * BookInfoResponse and AnswerModel. Both parsers walk the items in order and build one object per
 * item. A JSONException from a missing key or a wrong value type is printed and ends the loop. The
 * list then holds only the items parsed before the failure, and it is empty when the text itself
 * is not valid JSON. Neither method returns null.
 */
package com.cysaro.edu.response.model;

import com.cysaro.edu.DataModel.AnswerModel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeWorkParseJsonTools {

    /**
     * 解析作业书籍信息
     */
    public static List<BookInfoResponse> parseBookInfo(String json) {
        List<BookInfoResponse> bookInfoList = new ArrayList<BookInfoResponse>();
        try {
            JSONObject jsonObject = new JSONObject(json);
            JSONArray jsonArray = jsonObject.getJSONArray("data");
            int len = jsonArray.length();
            for (int i = 0; i < len; i++) {
                BookInfoResponse bresp = new BookInfoResponse();
                JSONObject item = (JSONObject) jsonArray.get(i);
                String username = item.getString("username");
                // getInt accepts a number or a numeric string; any other value throws, and parsing
                // stops at this item.
                int answerCount = item.getInt("answerCount");
                String bookName = item.getString("miao_shu");
                String bookId = item.getString("bookId");
                bresp.setUserName(username);
                bresp.setAnswerCount(answerCount);
                bresp.setBookName(bookName);
                bresp.setBookId(bookId);
                bookInfoList.add(bresp);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return bookInfoList;
    }

    public static List<AnswerModel> parseAnswerInfo(String json) {
        List<AnswerModel> answerlist = new ArrayList<AnswerModel>();
        try {
            JSONObject jsonObject = new JSONObject(json);
            JSONArray jsonArray = jsonObject.getJSONArray("data");
            int len = jsonArray.length();
            for (int i = 0; i < len; i++) {
                AnswerModel am = new AnswerModel();
                JSONObject item = (JSONObject) jsonArray.get(i);
                String dabiaoti = item.getString("dabiaoti");
                String answerPath = item.getString("answerPath");
                String xiaobiaoti = item.getString("xiaobiaoti");
                String pageId = item.getString("pageId");
                String answerTime = item.getString("answerTime");
                // a missing "bookId" still aborts parsing
                item.getString("bookId");
                am.setMainTitle(dabiaoti);
                am.setAnswerPath(answerPath);
                am.setSubTitle(xiaobiaoti);
                // The page id is stored as a string in the page number field.
                am.setPageNum(pageId);
                am.setTime(answerTime);

                answerlist.add(am);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return answerlist;
    }

}
