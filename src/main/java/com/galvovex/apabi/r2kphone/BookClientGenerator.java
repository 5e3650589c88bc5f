/*
 * Turns the menus held by MenuCenter into parallel string arrays in a Bundle for the reading
 * client, where index j of Title, Type and Url describes one menu. For org id "wxxqlib" it first
 * appends a magazine menu whose url carries a signed query, built by getUrl from the saved
 * username and the current GMT hour. LoginActivity calls setBundleValue just before it starts the
 * reading activity.
 */
package com.galvovex.apabi.r2kphone;

import android.content.Context;
import android.os.Bundle;

import com.galvovex.apabi.r2kClient.device.R2KCKConnecterInfo;
import com.galvovex.apabi.r2kphone.menu.MenuCenter;
import com.galvovex.apabi.r2kphone.parser.MenuResponseParser;
import com.galvovex.apabi.r2kutils.FileUtil;
import com.galvovex.apabi.r2kphone.utils.MD5Util;
import com.galvovex.apabi.r2kphone.utils.SharedPrefrenceUtil;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class BookClientGenerator {
    public static void setBundleValue(Context context, Bundle bd){
        List<MenuResponseParser.Menu> menus = MenuCenter.getInstance().getMenus().vectormenus;

        // 为期刊单独添加一个菜单
        String orgid= R2KCKConnecterInfo.getInstance().getOrgId();
        // The extra menu is appended to the list from MenuCenter before the loop, so it passes the
        // type filter and ends up last in each array.
        if (orgid != null && orgid.equals("wxxqlib")) {
            MenuResponseParser parser = new MenuResponseParser();
            MenuResponseParser.Menu m = parser.new Menu();
            m.title = "期刊";
            m.url = System.getProperty("r2k.server", "http://magazine.example/") + "api/Authentification/UnityAuth";
            m.url = getUrl(context, m.url);
            m.linkType = MenuResponseParser.LinkType.MAGAZINE;
            menus.add(m);
        }

        ArrayList<String> urlArray = new ArrayList<String>();
        ArrayList<String> typeArray = new ArrayList<String>();
        ArrayList<String> titleArray = new ArrayList<String>();
        ArrayList<String> iconArray= new ArrayList<String>();
        String[] Title = null;
        String[] Type = null;
        String[] Url = null;
        String[] icon = null;
        for (int i = 0; i < menus.size(); i++) {
            String menuType = String.valueOf(menus.get(i).linkType);

            // Menus of type INTENT or APP are left out of every array, so Title, Type and Url stay
            // the same length; with three menus where the second is APP, each gets two entries,
            // for the first and the third.
            if (menuType == null || menuType.equals("INTENT") || menuType.equals("APP")) {
                continue;
            }
            if(menus.get(i).url != null){
                urlArray.add(menus.get(i).url);
            }else {
                urlArray.add("");
            }
            if(menuType != null){

                typeArray.add(menuType);
            }else {
                typeArray.add("");
            }
            if(menus.get(i).title != null){
                titleArray.add(menus.get(i).title);
            }else {
                titleArray.add("");
            }

            // Icon entries are full paths: the menu directory from FileUtil followed by the menu's
            // icon name.
            String iconName = FileUtil.getMenuPath() + menus.get(i).icon;
            if(iconName!= null){
                iconArray.add(iconName);
            }else{
                iconArray.add("");
            }
        }

        Url = new String[urlArray.size()];
        for (int j = 0; j < urlArray.size(); j++) {
            Url[j] = urlArray.get(j);
        }

        Type = new String[typeArray.size()];
        for (int j = 0; j < typeArray.size(); j++) {
            Type[j] = typeArray.get(j);
        }

        Title = new String[titleArray.size()];
        for (int j = 0; j < titleArray.size(); j++) {
            Title[j] = titleArray.get(j);
        }

        icon = new String[iconArray.size() + 1];
        for (int j = 0; j < iconArray.size(); j++) {
            icon[j] = iconArray.get(j);
        }
        bd.putStringArray("Title", Title);
        bd.putStringArray("Type", Type);
        bd.putStringArray("Url", Url);
        bd.putStringArray("icon", icon);
        bd.putString("appRoot", "r2kForWuxi");
    }

    private static String getUrl(Context context, String url){
        // The username comes from the saved login info, and is empty if none is stored.
        String username = SharedPrefrenceUtil.getData(context, "loginInfo", "username", "");
        Date date = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHH");
        sdf.setTimeZone(TimeZone.getTimeZone("GMT0"));
        // The stamp uses the pattern yyyyMMddHH in GMT, so the MD5 key over the username, the
        // fixed string and the stamp stays the same within one GMT hour and changes at the next.
        String key = MD5Util.MD5Encrypt(username+"YOUR_SIGN_SALT"+sdf.format(date));
        // Only loginname is URL-encoded; the key is appended exactly as MD5Util returns it.
        return url+"?"+"signkey="+key+"&loginname="+URLEncoder.encode(username);
    }
}
