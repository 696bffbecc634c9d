/*
 * Worker that drains an ImageLoader's pending URL stack newest first, downloading each URL and
 * posting a LoadResult message to the loader's handler. An empty stack clears loading, which ends
 * the loop and lets load start a new worker.
 */
package com.lormebex.promoter.util;

import android.os.Message;

public final class DownloadThread extends Thread {
	private ImageLoader loader;

	public DownloadThread(ImageLoader loader) {
		this.loader = loader;
	}

	@Override
	public final void run() {
		// 线程循环
		while (loader.loading) {
			// 取当前需要下载的URL，如果任务已经为空则线程循环结束。
			String url = loader.nextUrl();
			if (url != null) {
				// 取原始数据
				Message msg = new Message();
				// 发送消息，数据加载完毕
				LoadResult r = new LoadResult(loader);
				r.url = url;
				r.drawable = loader.downloadBitmap(url);
				msg.obj = r;
				loader.handler.sendMessage(msg);
			} else {
				loader.loading = false;
			}
		}
	}
}
