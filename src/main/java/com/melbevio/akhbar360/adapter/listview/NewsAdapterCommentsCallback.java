/*
 * Puts a received comment count into the adapter's commentsCounts and redraws the list; any
 * exception, including an unset adapter, is silently ignored.
 */
package com.melbevio.akhbar360.adapter.listview;

import com.melbevio.akhbar360.util.DisqusUtil;

class NewsAdapterCommentsCallback implements DisqusUtil.DisqusUtilCallBack {
    NewsAdapter adapter;

    @Override
    public void onReceivedCount(String articleIdStr, int comments) {
        try {
            adapter.commentsCounts.put(articleIdStr, comments);
            adapter.notifyDataSetChanged();
        }catch(Exception ex){

        }

    }
}
