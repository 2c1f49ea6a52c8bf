/*
 * Runs a watchdog thread that calls ConnectionClass.checkAlive() once a second, so a request that
 * runs too long raises a network error notice. startChecker() replaces the thread; stopChecker(),
 * which ConnectionClass.stop() calls, ends it.
 */
package com.fenritor.pca.http;

public class HttpChecker implements Runnable {
        
        private static long SLEEP_TIME = 1000; // 1 sec
        
        private volatile boolean alive = false;
        private Thread thread = null;
        
        private static HttpChecker instance = null;
        
        public static HttpChecker getInstance(){
                if (instance == null)
                        instance = new HttpChecker();
                return instance;
        }
        
        public void startChecker(){
                thread = null;
                alive = true;
                thread = new Thread(this);
                thread.start();
        }
        
        public void stopChecker(){
                alive = false;
                if (thread!=null){
                    try{
                        // The interrupt cuts the one-second sleep short, so the loop sees alive as
                        // false without waiting out the second.
                        thread.interrupt();
                    }catch(Throwable t){}
                }
        }
        
        public void run(){
                while (alive){
                        ConnectionClass.getInstance().checkAlive();
                        try{
                                Thread.sleep(SLEEP_TIME);
                        }catch(Throwable t){}
                }
        }
}
