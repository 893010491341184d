/*
 * Holds one queued download request: source, local path, table name, id, tag and kind.
 */
package com.dorridex.way.SoroushIman;

class tlst_thr_dlr{
    String site_file;
    String sd_file;
    String  tab_name;
    int id_save;
    int  tag;
    int  kind;
    tlst_thr_dlr(){
        site_file="";
        sd_file="";
        tab_name="";
        id_save=0;
        tag=0;
        kind=0;
    }
}
