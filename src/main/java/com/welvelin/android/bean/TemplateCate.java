/*
 * Serializable category with an id, a name, a parent id and a list of child entries. Children use
 * SonsBean, which holds the same three strings but no list, so the model stops at two levels.
 */
package com.welvelin.android.bean;

import java.io.Serializable;
import java.util.List;

/*
    Template Cate
 */
public class TemplateCate implements Serializable {


    /**
     * cate_id : string
     * name : string
     * parent_id : string
     * sons : [{"cate_id":"string","name":"string","parent_id":"string"}]
     */

    public String cate_id;
    public String name;
    public String parent_id;
    public List<SonsBean> sons;


    /**
     * sons is printed through the list's toString, which calls each SonsBean.toString; a null list
     * prints as null.
     */
    @Override
    public String toString() {
        return "TemplateCate{" +
                "cate_id='" + cate_id + '\'' +
                ", name='" + name + '\'' +
                ", parent_id='" + parent_id + '\'' +
                ", sons=" + sons +
                '}';
    }

    public static class SonsBean implements Serializable {
        /**
         * cate_id : string
         * name : string
         * parent_id : string
         */

        public String cate_id;
        public String name;
        public String parent_id;

        @Override
        public String toString() {
            return "SonsBean{" +
                    "cate_id='" + cate_id + '\'' +
                    ", name='" + name + '\'' +
                    ", parent_id='" + parent_id + '\'' +
                    '}';
        }
    }


}
