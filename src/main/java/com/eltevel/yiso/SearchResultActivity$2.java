package com.eltevel.yiso;

import android.util.Log;
import android.widget.Toast;

import com.eltevel.yiso.model.SearchResponse;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * OkHttp calls these methods on a background thread, so all UI work is posted to the activity's
 * main-thread handler. pageNum is fixed per request.
 */
class SearchResultActivity$2 implements Callback {
   final SearchResultActivity activity;
   final int pageNum;
   // Set on the main thread when a new search replaces this request; its results are then ignored.
   boolean canceled;

   public SearchResultActivity$2(SearchResultActivity activity, int pageNum) {
      this.activity = activity;
      this.pageNum = pageNum;
   }

   // 供主线程任务调用的静态入口
   public static void handleParsedResponse(SearchResultActivity$2 callback, SearchResponse searchResponse, int pageNum) {
      if (!callback.canceled) callback.handleParsedResponseImpl(searchResponse, pageNum);
   }

   public static void handleNetworkFailure(SearchResultActivity$2 callback, int pageNum, IOException exception) {
      if (!callback.canceled) callback.handleNetworkFailureImpl(pageNum, exception);
   }

   public static void resetLoadingOnFailure(SearchResultActivity$2 callback, int pageNum) {
      if (!callback.canceled) callback.resetLoadingOnFailureImpl(pageNum);
   }

   public static void resetLoadingOnResponse(SearchResultActivity$2 callback, int pageNum) {
      if (!callback.canceled) callback.resetLoadingOnResponseImpl(pageNum);
   }

   public static void showHttpError0(SearchResultActivity$2 callback, Response response) {
      if (!callback.canceled) callback.showHttpErrorImpl(response);
   }

   public static void showParseError(SearchResultActivity$2 callback) {
      if (!callback.canceled) callback.showParseErrorImpl();
   }

   /**
    * 8 is View.GONE and 0 is Toast.LENGTH_SHORT.
    */
   private void handleNetworkFailureImpl(int pageNum, IOException exception) {
      this.activity.setLoading(false);
      if (pageNum == 1) {
         this.activity.getProgressBar().setVisibility(8);
      } else {
         this.activity.getAdapter().setLoading(false);
      }

      Toast.makeText(this.activity, "网络请求失败: " + exception.getMessage(), 0).show();
   }

   private void resetLoadingOnFailureImpl(int pageNum) {
      this.activity.setLoading(false);
      if (pageNum == 1) {
         this.activity.getProgressBar().setVisibility(8);
      } else {
         this.activity.getAdapter().setLoading(false);
      }
   }

   private void resetLoadingOnResponseImpl(int pageNum) {
      this.activity.setLoading(false);
      if (pageNum == 1) {
         this.activity.getProgressBar().setVisibility(8);
      } else {
         this.activity.getAdapter().setLoading(false);
      }
   }

   private void handleParsedResponseImpl(SearchResponse searchResponse, int pageNum) {
      this.activity.onSearchResponse(searchResponse, pageNum);
   }

   private void showParseErrorImpl() {
      Toast.makeText(this.activity, "数据解析失败", 0).show();
   }

   private void showHttpErrorImpl(Response response) {
      Toast.makeText(this.activity, "请求失败，状态码: " + response.code(), 0).show();
   }

   @Override
   public void onFailure(Call call, IOException e) {
      Log.e("SearchResultActivity", "网络请求失败", e);
      // A failure resets the loading state at once, without the 500 ms minimum.
      this.activity.getMainHandler().post(new SearchResultCallbackRunnable(this, this.pageNum, e));
   }

   @Override
   public void onResponse(Call call, Response response) throws IOException {
      // 保证加载提示最少显示500ms
      long elapsed = System.currentTimeMillis() - this.activity.getSearchStartTime();
      // With 200 ms elapsed the reset waits 300 ms; with 700 ms elapsed the delay is 0. Until the
      // reset runs, isLoading stays true and blocks further paging.
      long delay = Math.max(0L, 500L - elapsed);
      if (delay > 0L) {
         this.activity.getMainHandler().postDelayed(new SearchResultPageRunnable(this, this.pageNum, 1), delay);
      } else {
         this.activity.getMainHandler().post(new SearchResultPageRunnable(this, this.pageNum, 0));
      }

      if (response.isSuccessful()) {
         // The body can be read only once; string() reads it fully.
         String responseData = response.body().string();
         Log.d("SearchResultActivity", "响应数据: " + responseData);

         try {
            SearchResponse searchResponse = this.activity.getGson().fromJson(responseData, SearchResponse.class);
            // The results are posted without the delay, so they can appear before the indicator
            // hides.
            this.activity.getMainHandler().post(new SearchResultCallbackRunnable(this, searchResponse, this.pageNum));
         } catch (Exception e) {
            Log.e("SearchResultActivity", "解析响应数据失败", e);
            this.activity.getMainHandler().post(new CallbackTask(this, 2));
         }
      } else {
         Log.e("SearchResultActivity", "请求失败，状态码: " + response.code());
         response.close();
         // A non-2xx status shows only its code; the list is left unchanged.
         this.activity.getMainHandler().post(new ResponseRunnable(this, response, 0));
      }
   }
}
