/*
 * Relays API responses to the app-wide ReloadManager and, optionally, to one registered Listener.
 * post forwards only to ReloadManager, while notifyAndPost calls the listener first, when one is
 * set, and then forwards. The other hooks are empty here.
 */
package com.milavia.components.e;

import com.milavia.components.net.ApiResponse;
import com.milavia.components.utils.ReloadManager;

public class ItemNotifier {

    /**
     * Holds at most one listener; setListener replaces any earlier one, and null turns
     * notification off.
     */
    private Listener listener;
    public void setListener(Listener l){
        this.listener=l;
    }
    public ItemNotifier(){
    }

    public void reset(){

    }

    public static class Listener{
        public void onChanged(ItemNotifier notifier,ApiResponse response){

        }
    }
    public void post(ApiResponse response){
        ReloadManager.getInstance().onResponse(response);
    }

    public void notifyAndPost(ApiResponse response){
        if(listener!=null){
            listener.onChanged(this,response);
        }
        ReloadManager.getInstance().onResponse(response);
    }

    public void onEvent(ApiResponse response){

    }

    public void finish2(){

    }

    public void onProgress(long current, long total,boolean done){

    }
}
