/*
 * Loads a text book's catalog from an XML file on a background thread. init must run before
 * execute: it stores the receiver and context and takes the file path from the receiver, and
 * without them doInBackground returns null. loadCatalog parses the file with the DOM parser into a
 * TxtCatalog built from the recorded FilePath and CharSize. It adds one TxtCatalogElement for each
 * CatalogNode, using its Title and PosInChar. Any exception during parsing yields a null catalog.
 */
package com.galvovex.apabikit.view.txt;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.galvovex.apabikit.domain.doc.txt.TxtCatalog;
import com.galvovex.apabikit.domain.doc.txt.TxtCatalogElement;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * 载入目录内容
 */

public class LoadingTxtCatalogTask extends
        AsyncTask<String, String, TxtCatalog> {
    protected static final String TAG = "LoadingTxtCatalogTask";
    private volatile boolean mIsRunning = true;

    private Context mContext = null;
    /**
     * 目录载入结果的接收者
     */
    private ReceiverOfLoadedTxtCatalog mLoadedReceiver = null;

    /**
     * -1 after init, 2 when the file does not exist, and 0 after parsing ends without an
     * exception; a caught exception leaves it unchanged.
     */
    private int mResultFlag = -1;

    /**
     * 载入的目录路径
     */
    private String mPathForLoading = null;

    /**
     * Returns false and stores nothing if either argument is null. The path is read from the
     * receiver now, so the task loads whatever path the receiver reported at init.
     */
    public boolean init(ReceiverOfLoadedTxtCatalog aLoadedReceiver,  Context aContext){

        if(aLoadedReceiver == null || aContext == null)
            return false;

        mLoadedReceiver = aLoadedReceiver;
        mContext = aContext;


        mResultFlag = -1;
        this.mPathForLoading = mLoadedReceiver.getPathForLoading();
        return true;
    }

    /**
     * onPreExecute only logs when this fails; doInBackground then returns null without loading.
     */
    private boolean isReadyForRunning(){
        if(mContext == null || mLoadedReceiver == null)
            return false;

        return true;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        if(!isReadyForRunning()){
            Log.e("Error", "task not ready to run!");
        }
    }

    @Override
    protected TxtCatalog doInBackground(String... param) {
        if(!isReadyForRunning())
            return null;

        TxtCatalog c = loadCatalog();

        return c;
    }

    @Override
    protected void onPostExecute(TxtCatalog result) {
        super.onPostExecute(result);

        if (mLoadedReceiver == null)
            return;

    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
    }

    @Override
    protected void onProgressUpdate(String... values) {

    }

    /**
     * A missing file returns null with flag 2 before any parsing is attempted.
     */
    private TxtCatalog loadCatalog(){
        File f = new File(mPathForLoading);
        if (!f.exists()) {
            mResultFlag = 2;
            return null;
        }

        ArrayList<TxtCatalogElement> catalog = new ArrayList<TxtCatalogElement>();

        TxtCatalog c = null;
        try {
            DocumentBuilderFactory docBuilderFactory
                    = DocumentBuilderFactory.newInstance();
            DocumentBuilder docBuilder
                    = docBuilderFactory.newDocumentBuilder();
            Document doc = docBuilder.parse(f);

            Element root = doc.getDocumentElement();
            NodeList filePathNode = root.getElementsByTagName("FilePath");
            String filePathRecorded = getNodeValue(filePathNode);

            NodeList charSizeList = root.getElementsByTagName("CharSize");
            String strCharSize = getNodeValue(charSizeList);

            // An absent CharSize leaves 0. For example, <CharSize>5000</CharSize> gives 5000,
            // while a non-numeric value throws NumberFormatException and the whole catalog becomes
            // null.
            long charSize = 0;
            if (strCharSize != null)
                charSize = Long.parseLong(strCharSize);

            c = new TxtCatalog(charSize, filePathRecorded);

            NodeList nodeList = root.getElementsByTagName("CatalogNode");
            int itemCount = nodeList.getLength();

            // mIsRunning is checked before each node, so clearing it ends the loop with only the
            // elements read so far.
            for (int i = 0; i < itemCount; i++) {
                if (!mIsRunning) {
                    mResultFlag = 1;
                    break;
                }
                // 外层循环体做中断检测
                Element itemNode = (Element) nodeList.item(i);
                if (itemNode == null) {
                    Log.e(TAG, "null pointer ! itemNode");
                }

                NodeList titleNode = itemNode.getElementsByTagName("Title");
                String catalogTitle = getNodeValue(titleNode);
                if (catalogTitle == null)
                    Log.w(TAG, "null catalog title!");

                NodeList posNode = itemNode.getElementsByTagName("PosInChar");
                if (posNode == null)
                    Log.e(TAG, "null position for catalog.");

                String strPos = getNodeValue(posNode);
                if (strPos == null)
                    Log.e(TAG, "strPos is null!");

                // A missing PosInChar gives a null strPos. Long.parseLong(null) throws
                // NumberFormatException, which discards the whole catalog.
                long catalogPosInChar = Long.parseLong(strPos);

                TxtCatalogElement element = new TxtCatalogElement(catalogTitle,
                        catalogPosInChar);

                catalog.add(element);

                c.setElements(catalog);
            }

            mResultFlag = 0;

        } catch (NumberFormatException e) {
            Log.e("Parse", e.toString());
            c = null;
        } catch (java.io.IOException e) {
            Log.e("I/O", e.toString());
            c = null;
        } catch (SAXException e) {
            Log.e("I/O", e.toString());
            c = null;
        } catch (ParserConfigurationException e) {
            Log.e("I/O", e.toString());
            c = null;
        } catch (Exception e) {
            Log.e("OtherException", e.toString());
            c = null;
            // 其他异常，比如目录文件损坏等等
        }

        return c;
    }

    /**
     * Returns the text of the first child of the first matching element, or null if there is no
     * match or the element is empty. For example, <Title>Chapter 1</Title> gives "Chapter 1";
     * later matches are ignored.
     */
    private String getNodeValue(NodeList aNodeList) {
        if (aNodeList == null) {
            Log.e(TAG, "input error ! null pointer !");
        }

        String value = null;
        Node node = aNodeList.item(0);
        if (node != null) {
            Node firstChild = node.getFirstChild();
            if (firstChild != null)
                value = firstChild.getNodeValue();
        }
        return value;
    }

}
