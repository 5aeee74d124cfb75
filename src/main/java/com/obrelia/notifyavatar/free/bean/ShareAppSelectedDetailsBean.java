/*
 * Bundles the row view, its switch, the package name and the adapter position that AppsListAdapter
 * sends to its click listener after a switch is toggled; each of the four can be replaced through
 * a setter.
 */
package com.obrelia.notifyavatar.free.bean;

import android.view.View;

import com.rey.material.widget.Switch;

public class ShareAppSelectedDetailsBean {

    private View view;
    private Switch checkBox;
    private String pkgName;
    private int position;

    public ShareAppSelectedDetailsBean(View view, Switch checkBox, String pkgName, int position) {
       this.view = view;
        this.checkBox = checkBox;
        this.pkgName = pkgName;
        this.position = position;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public View getView() {
        return view;
    }

    public void setView(View view) {
        this.view = view;
    }

    public Switch getCheckBox() {
        return checkBox;
    }

    public void setCheckBox(Switch checkBox) {
        this.checkBox = checkBox;
    }

    public String getPkgName() {
        return pkgName;
    }

    public void setPkgName(String pkgName) {
        this.pkgName = pkgName;
    }

}
