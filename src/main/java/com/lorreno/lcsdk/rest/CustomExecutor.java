/*
 * Lazily builds one process-wide thread pool that runs submitted Callables and returns their
 * Futures. getInstance creates it once, using double-checked locking on the volatile sInstance.
 */
package com.lorreno.lcsdk.rest;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class CustomExecutor {
	private static volatile CustomExecutor sInstance;
	private ExecutorService mThreadPool;
	
	private CustomExecutor(int threadCount, int queueDeep){
		// Eight core threads run first. Extra threads, up to threadCount, start only once the
		// queue of queueDeep slots is full. When both are full, the oldest queued task is dropped
		// and its Future never runs.
		mThreadPool = new ThreadPoolExecutor(8, threadCount, 
				60L, TimeUnit.SECONDS, 
				new LinkedBlockingQueue<Runnable>(queueDeep), 
				new ThreadPoolExecutor.DiscardOldestPolicy());
	}
	
	public static CustomExecutor getInstance(){
		if(null==sInstance){
			synchronized (CustomExecutor.class) {
				if(null==sInstance){
					sInstance = new CustomExecutor(12,12);
				}
			}
		}
		return sInstance; 
	}
	
	public Future<? extends Object> sumbit(Callable<? extends Object> task){
		return mThreadPool.submit(task);
	}
	
}
