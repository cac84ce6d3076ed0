/*
 * Process-wide registry of live activities and services, created lazily as a double-checked
 * singleton. Components register with put and leave with remove. When a remove leaves both lists
 * empty, the process ends with System.exit(0). closeAllRunningTask calls finish on every
 * registered activity.
 */
package com.nl.base.app;

import android.app.Activity;
import android.app.Service;
import android.util.Log;

import java.util.Collections;
import java.util.List;

public class RunningActivityTask {
	/**
	 * Returned directly by the getters, so callers see and can change the live lists.
	 */
	private List<Activity> runningTaskList = Collections.synchronizedList(new java.util.LinkedList<Activity>());
	private List<Service> runningServiceList = Collections.synchronizedList(new java.util.LinkedList<Service>());
	//单例
	private volatile static RunningActivityTask instance;
	private RunningActivityTask(){}
	public static RunningActivityTask getInstance(){
		if(instance == null){
			synchronized(RunningActivityTask.class){
				// The second check inside the lock stops two threads that both saw null from
				// making two instances. The volatile field publishes the finished object to other
				// threads.
				if(instance == null){
					instance = new RunningActivityTask();
				}
			}
		}
		return instance;
	}
	public void closeAllRunningTask(){
		for(Activity activity : runningTaskList){
			activity.finish();
		}
	}
	public List<Service> getRunningServices(){
		return this.runningServiceList;
	}
	public List<Activity> getRunningTask(){
		return this.runningTaskList;
	}
	public void put(Activity activity){
		if(activity!=null)
			this.runningTaskList.add(activity);
		Log.i("++++++++++++++zong shu", runningTaskList.size()+"");

	}
	public void put(Service ser){
		if(ser!=null)
			this.runningServiceList.add(ser);
		Log.i("++++++++++++++zong shu ser", runningServiceList.size()+"");

	}

	public void remove(Activity activity){
		for(Activity activityTemp: runningTaskList){
			// Matches by identity and removes only the first occurrence. Breaking right after the
			// removal keeps the loop from stepping on the changed list.
			if(activityTemp == activity){
				runningTaskList.remove(activity);
				break;
			}
		}
		Log.i("--------------sheng yu",runningTaskList.size()+"");
		// Exits whenever both lists are empty, even if the activity passed in was never
		// registered.
		if(runningTaskList.size()<=0&&runningServiceList.size()<=0){
			System.exit(0);
		}
	}
	public void remove(Service ser){
		for(Service serTemp: runningServiceList){
			if(serTemp == ser){
				// Removed the same way as activities: by identity, first occurrence only, then the
				// loop stops.
				runningServiceList.remove(ser);
				break;
			}
		}
		Log.i("--------------sheng yu Aty",runningTaskList.size()+"");

		Log.i("--------------service",runningServiceList.size()+"");
		if(runningTaskList.size()<=0&&runningServiceList.size()<=0){
			System.exit(0);
		}
	}
}
