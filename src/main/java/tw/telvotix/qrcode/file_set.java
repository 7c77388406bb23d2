/*
 * Reads text from a URL or from a local file line by line, joining the lines with the platform
 * line separator. Both methods return text instead of throwing.
 */
package tw.telvotix.qrcode;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;

public class file_set {


    final String TAG="file_set";
    public file_set(){}

    //取得網址內容
    public String getHTMLSource(String u){
        // The separator is appended after each line and then the final character is dropped, so
        // "a","b" with "\n" gives "a\nb". Any error is printed and an empty string is returned.
        String str = System.getProperty("line.separator");
        try(BufferedInputStream bis = new BufferedInputStream(new URL(u).openStream());
            BufferedReader br = new BufferedReader(new InputStreamReader(bis))){
            String strTemp = "";
            String strSource = "";
            while((strTemp = br.readLine()) != null){
                strSource = strSource + strTemp + str;
            }
            if(strSource.length() > 1){
                strSource = strSource.substring(0, strSource.length() - 1);
            }
            return strSource;
        }catch(Exception e){
            System.out.println(e);
            return "";
        }
    }

    //	讀取檔案
    public String txtRead(String strFileName){
        // Unlike getHTMLSource, this keeps the trailing separator, and on an IOException it
        // returns the text read so far.
        String downloadStr = "";
        String str = System.getProperty("line.separator");
        try{
            FileReader frRead=new FileReader(strFileName);
            BufferedReader brRead=new BufferedReader(frRead);
            while(true){
                String tempStr=brRead.readLine();
                if(tempStr==null){
                    break;
                }
                downloadStr+=tempStr+str;
            }
            frRead.close();
            return downloadStr;
        }catch(IOException IOE){
            System.out.println(IOE);
            return downloadStr;
        }
    }
}
