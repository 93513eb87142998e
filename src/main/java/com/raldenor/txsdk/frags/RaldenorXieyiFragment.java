/*
 * Shows one of three bundled agreement texts in a dialog-like fragment. newInstance packs a
 * "page,from" string into arguments and onCreate parses them. The page number picks both the asset
 * file and the title, and the file text is rendered as HTML with clickable web links and
 * scrolling. The close button either clears all fragments or switches back to the fragment named
 * in from.
 */
package com.raldenor.txsdk.frags;

import android.app.Fragment;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.text.Html;
import android.text.method.ScrollingMovementMethod;
import android.text.util.Linkify;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.raldenor.txsdk.R;
import com.raldenor.txsdk.RaldenorSDK;
import com.raldenor.txsdk.utils.AssetFileUtils;
import com.raldenor.txsdk.utils.MyLogger;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class RaldenorXieyiFragment extends Fragment implements View.OnClickListener {

    private View view;
    /**
     * 2 picks xieyi2.txt and 3 picks age.txt, while any other value falls back to xieyi.txt with
     * the default title.
     */
    private int xieyiPage;
    /**
     * Name of the fragment to return to on close; an empty value means clear all fragments
     * instead.
     */
    private String from;

    /**
     * "2,login" gives page "2" and from "login", while "3" gives from "". An empty params string
     * splits into one empty element, so the page becomes "", which onCreate turns into 0.
     */
    public static RaldenorXieyiFragment newInstance(String params){
        RaldenorXieyiFragment fragment = new RaldenorXieyiFragment();
        String[] paramArr = params.split(",");
        String xieyiPage = paramArr.length >= 1 ? paramArr[0] : "0";
        String from = paramArr.length >= 2 ? paramArr[1] : "";
        Bundle args = new Bundle();
        args.putString("xieyiPage", xieyiPage);
        args.putString("from",from);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String xieyiPage = getArguments().getString("xieyiPage");
        // Non-numeric page text makes parseInt throw NumberFormatException.
        this.xieyiPage = xieyiPage.equals("") ? 0 : Integer.parseInt(xieyiPage);
        this.from = getArguments().getString("from");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflater is cloned with Theme_TxSample so the layout is styled the same whatever the
        // host activity's theme.
        inflater = inflater.cloneInContext(new ContextThemeWrapper(getActivity(), R.style.Theme_TxSample));
        view = inflater.inflate(R.layout.fragment_xieyi, container, false);
        view.findViewById(R.id.xieyi_close_iv).setOnClickListener(this);

        TextView title = view.findViewById(R.id.xieyi_title_txt);
        title.setText(getTitleStr());

        String content = readTxtContent();
        TextView txt = view.findViewById(R.id.xieyi_content_txt);
        // The auto-link mask is applied when setText runs, so it must be set before the text.
        txt.setAutoLinkMask(Linkify.WEB_URLS);
        txt.setMovementMethod(ScrollingMovementMethod.getInstance());
        txt.setText(Html.fromHtml(content));

        return view;
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.xieyi_close_iv) {
            if(from.isEmpty()){
                FragmentManager.getIns().clearFragment();
            }else{
                FragmentManager.getIns().switchFragment(from);
            }
        }
    }

    /**
     * 加载json格式的文本文件
     */
    public String readJsonContent(){
        // Reads the same asset file line by line, joined without newlines, parses it as JSON and
        // returns its "content" field. Any read or parse error prints the stack trace and returns
        // the fallback text below.
        try {
            String fileName = getFileName();
            MyLogger.i("xieyi","xieyi page :" + fileName);
            AssetManager asm = getActivity().getAssets();
            InputStreamReader inputStreamReader = new InputStreamReader(asm.open(fileName), "UTF-8");
            BufferedReader br = new BufferedReader(inputStreamReader);
            StringBuilder sb = new StringBuilder();
            String line;
            while ((line = br.readLine()) != null) {
                sb.append(line);
            }
            br.close();
            inputStreamReader.close();

            JSONObject jObj = new JSONObject(sb.toString());
            String content = jObj.getString("content");
            Log.i("TESTJSON", "content=" + content);
            return content;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "未知内容";
    }

    /**
     * 加载普通文本文件
     */
    public String readTxtContent(){
        // Joins the pieces returned by AssetFileUtils with no separator, using the SDK's activity
        // to reach the assets.
        String fileName = getFileName();
        return String.join("", AssetFileUtils.readFileToString(RaldenorSDK.ins().getActivity(),fileName, null));
    }

    private String getFileName(){
        switch (xieyiPage){
            case 2:
                return "xieyi2.txt";
            case 3:
                return "age.txt";
            default:
                return "xieyi.txt";
        }
    }

    private String getTitleStr(){
        switch (xieyiPage){
            case 2:
                return "隐私协议";
            case 3:
                return "适龄提示";
            default:
                return "用户协议";
        }
    }

    /**
     * Copies the stream in 4096-byte chunks until read returns 0 or less, then decodes all
     * collected bytes as UTF-8.
     */
    private String loadTextFile(InputStream is) throws IOException {
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int size;
        while ((size = is.read(buf)) > 0) {
            os.write(buf, 0, size);
        }
        return new String(os.toByteArray(), "UTF8");
    }

}
