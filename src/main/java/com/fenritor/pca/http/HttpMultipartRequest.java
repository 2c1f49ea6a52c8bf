/*
 * A thread that performs one upload through ConnectionClass.execHttpRequest and reports the
 * outcome to the user. run() treats only a body exactly equal to "OK" as success. It then notifies
 * observers with "uploadPhotoStatus", refreshes the own profile gallery, queues a profile request
 * and shows a success toast. Any other body, including null from a failed send, shows a failure
 * toast.
 */
package com.fenritor.pca.http;

import com.fenritor.pca.ApplicationFacade;
import com.fenritor.pca.datamodel.ChatData;
import com.fenritor.pca.datamodel.chat.Localization;
import com.fenritor.pca.datamodel.util.RequestMaker;
import com.fenritor.pca.utils.ActivityUtils;
import com.fenritor.pca.utils.PCAUtils;
import com.fenritor.pca.view.dialogs.PCDialogs;

import java.util.Hashtable;

import org.puremvc.java.patterns.observer.Notification;

/**
 * Multipart form sender.
 */
public class HttpMultipartRequest extends Thread{
        /**
         * The bytes to upload; run() nulls this once finished so the buffer can be collected while
         * the thread object is still referenced.
         */
        byte[] postBytes=null;

        String url=null;
        String host=null;

        String fileField=null;
        String fileName=null;
        String fileType=null;
        Hashtable<String, String> params=null;

        /**
         *
         * @param host
         * @param url
         * @param params
         * @param fileField
         * @param fileName
         * @param fileType
         * @param postBytes
         */
        public HttpMultipartRequest(String host, String url,
                        Hashtable<String, String> params,
                        String fileField,
                        String fileName, String fileType,
                        byte[] postBytes) throws Exception {
                super();
                this.url=url;
                this.host=host;
                this.fileField=fileField;
                this.fileName=fileName;
                this.fileType=fileType;
                this.params=params;
                this.postBytes=postBytes;
        }

        /**
         * Leaves host, url, params, fileField and fileType null. This works because
         * execHttpRequest sends non-null bytes through uploadFile without reading those values.
         */
        public HttpMultipartRequest(String fileName,byte[] postBytes) throws Exception{
                this.fileName=fileName;
                this.postBytes=postBytes;
        }

        public void run(){
                try{
                        String result = ConnectionClass.execHttpRequest(host,url,true,params,
                                        fileField,fileName,fileType,postBytes,false);
                        PCAUtils.log("UPLOAD RESPONSE: "+result);
                        if (result!=null && "OK".equals(result)){
                                ApplicationFacade.getInst().notifyObservers(
                                        new Notification(
                                                "uploadPhotoStatus", result, null));
                                ChatData.getInstance().getMyProfile().refreshGallery();
                                RequestMaker.getInstance().myProfile();
                                PCDialogs.toastFromNonInterfaceThread(ActivityUtils.getActivity(),

                                                Localization.get("Upload Succesfull")
                                                                         );
                        } else {
                                PCDialogs.toastFromNonInterfaceThread(ActivityUtils.getActivity(),

                                                Localization.get("Upload Failed")
                                                                         );
                        }
                }catch(Exception ex){
                        PCAUtils.log(ex);
                        // Reached only when execHttpRequest throws; unlike the toasts above, this
                        // fixed English text does not go through Localization.
                        PCDialogs.toastFromNonInterfaceThread(ActivityUtils.getActivity(),

                                        "Upload Failed. Please check APN is correct."
                                                                 );
                } finally {
                    this.postBytes = null;
                }
        }
}
