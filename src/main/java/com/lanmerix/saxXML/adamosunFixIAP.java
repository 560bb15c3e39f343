/*
 * Downloads an XML list of restore entries over HTTP, parses it with SaxReadxml, and looks for
 * entries whose device field contains the given device ID. Each match copies its counts into
 * GGPActivity and calls GGPActivity.ShowGetDataSuccess, while no match leads to
 * GGPActivity.DeviceNotMatch.
 */
package com.lanmerix.saxXML;

import android.test.AndroidTestCase;

import com.lanmerix.ggphd.GGPActivity;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Iterator;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

public class adamosunFixIAP extends AndroidTestCase {
  public void testSaxXml(String android_id) {

    try {
    	String webserver="http://www.fixservice.example";
     // 建立http连接
        URL url = new URL(webserver+"/Service/fixiap_ggp.xml");
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        // 设置输入流
        conn.setDoInput(true);
        // 链接
        conn.connect();
        InputStream is = conn.getInputStream();

      List<FixIAP> list = SaxReadxml.saxXml(is);    
      // Stays 1 unless some entry matches, so DeviceNotMatch runs only when the whole list had
      // none.
      int device_not_match =1; 
      Iterator<FixIAP> it = list.iterator();    
      while(it.hasNext()){    
          FixIAP fixiap = it.next();    
          // Substring match, so one device field may list several IDs; every matching entry
          // triggers its own success call.
          if(fixiap.getDevice().indexOf(android_id)>=0){   
 	      System.out.println("Check Success"); 
 	      // Integer.parseInt throws NumberFormatException on a non-numeric field, which none of
 	      // the catch blocks below handles.
 	      GGPActivity.getNum_Add = Integer.parseInt(fixiap.getNum_Add());
 	      GGPActivity.getSlot_Unlock = Integer.parseInt(fixiap.getSlot_Unlock());
 	      GGPActivity.getNum_Count = Integer.parseInt(fixiap.getNum_Count());
 	      device_not_match=0;
 	      GGPActivity.ShowGetDataSuccess();
          }
      }
    if(device_not_match==1){GGPActivity.DeviceNotMatch();}
    }
    catch (IOException e) {   
      e.printStackTrace();   
    } catch (ParserConfigurationException e) {   
      e.printStackTrace();   
    } catch (SAXException e) {   
      e.printStackTrace();   
    }   

  }
}
