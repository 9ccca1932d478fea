/*
 * Parses XML into a DOM Document, either from an app asset or from a string, using a default
 * DocumentBuilderFactory. Both methods print any failure and return null instead of throwing, so
 * callers must check the result.
 */
package com.fenvinor.applibs.common.util;

import android.content.Context;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;

public final class XmlDomUtils {
    private XmlDomUtils(){}

    public static Document loadFromAsset(Context context, String assetsPath){
        InputStream inputStream = null;
        Document doc;
        try{
            // The stream is closed in finally whether parsing succeeds or not.
            inputStream = context.getAssets().open(assetsPath);
            // A new factory with default settings is made for each call, so namespaces are not
            // processed.
            DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();
            DocumentBuilder docBuilder = docBuilderFactory.newDocumentBuilder();
            doc = docBuilder.parse(inputStream);
        }catch(Exception e){
            e.printStackTrace();
            doc = null;
        }finally{
            try{
                if(inputStream != null){
                    inputStream.close();
                }
            }catch(IOException e){
                e.printStackTrace();
            }
        }
        return doc;
    }

    public static Document loadFromString(String xmlData){
        Document doc = null;
        try{
            // The string is encoded with the platform default charset before parsing. A null
            // string throws here, is caught, and gives null.
            InputStream is = new ByteArrayInputStream(xmlData.getBytes());
            DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();
            DocumentBuilder docBuilder = docBuilderFactory.newDocumentBuilder();
            doc = docBuilder.parse(is);
        }catch(Exception e){
            e.printStackTrace();
            doc = null;
        }
        return doc;
    }
}
