package com.melbevio.akhbar360.adapter.listview;

import com.melbevio.akhbar360.util.DisqusUtil;

class NewsAdapterCommentsCallback implements DisqusUtil.DisqusUtilCallBack {
    NewsAdapter adapter;

    @Override
    public void onReceivedCount(String articlIdStr, int comments) {
        try {
            adapter.commentsCounts.put(articlIdStr, comments);
            adapter.notifyDataSetChanged();
        }catch(Exception ex){

        }

    }
}
