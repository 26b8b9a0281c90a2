/*
 * Describes one area: its id, title, layout, more-link, source and a mixed list of resource beans.
 * fromJson reads the area fields and passes the "resources" array to parseResources, which reads
 * each entry's "type" code and "resource" object and calls parseResource to build the matching
 * bean class. The static getResId, getResType and getResTitle helpers go the other way: they take
 * a parsed resource, check its class in the same order, and return its id, ResType code or display
 * text. Adding a resource kind therefore takes a case in parseResource and in each of the three
 * helpers.
 */
package com.zenrafen.android.logic.bean;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.lorralix.util.StringUtil;

/**
 * 分区列表数据
 * 
 */
public class AreaBean extends JsonParser {

    /**
     * Codes as they appear in each resource entry's "type" key. A code with no constant here, such
     * as 0 or 7, falls to parseResource's default and the entry is dropped.
     */
    public static interface ResType {
        // 文章资源对象
        public static final int ARTICLE = 1;
        // 话题资源对象
        public static final int TOPIC = 2;
        // 广告资源对象
        public static final int AD = 3;
        // 评论资源对象
        public static final int COMMENT = 4;
        // 用户资源对象
        public static final int USER = 5;
        // 商品资源对象
        public static final int PRODUCT = 6;
        // 链接资源对象
        public static final int LINK = 8;
        // 投票资源对象
        public static final int VOTE = 9;
        // 漫画集资源
        public static final int ALBUM = 10;
        // 漫画资源
        public static final int COMIC = 11;

    }

    /**
     * Only layout code 2 is named; it is the field's starting value and the default when the JSON
     * omits areaLayout.
     */
    public static interface AreaLayoutType {
        // 普通分区单行
        final int NORMAL_SINGLE_LINE = 2;
    }

    // 分区id
    public int areaId;
    // 分区标题
    public String title;
    // 分区布局类型
    public int areaLayout = AreaLayoutType.NORMAL_SINGLE_LINE;
    // 分区更多链接
    public String moreLink;
    // 分区唯一标识
    public int source;
    // 分区创建时间
    public long createTime;
    // 分区资源
    public ArrayList<Object> resources;

    @Override
    public JsonParser parseJson(JSONObject jObj) {
        return fromJson(jObj);
    }

    /**
     * A null jObj throws NullPointerException on the first opt call, which the outer catch
     * swallows, so the bean comes back with its prior values.
     */
    public AreaBean fromJson(JSONObject jObj) {
        try {
            areaId = jObj.optInt("areaId");
            title = jObj.optString("title");
            areaLayout = jObj.optInt("areaLayout", AreaLayoutType.NORMAL_SINGLE_LINE);
            moreLink = jObj.optString("moreLink");
            source = jObj.optInt("source");
            createTime = jObj.optLong("createTime");
            try {
                // parseResources returns null for a missing or empty array, and the inner catch
                // also falls back to null, so resources may be null after a successful parse.
                resources = parseResources(jObj.optJSONArray("resources"));
            } catch (Exception e) {
                resources = null;
            }

        } catch (Exception e) {
        }
        return this;
    }

    /**
     * Returns the id as a String. The numeric ids of links, votes, albums and comics are converted
     * by concatenation, so albumId 42 becomes "42". Null or an unrecognised class gives "".
     */
    public static String getResId(Object res) {
        if (res != null) {
            if (res instanceof ArticleBean) {
                return ((ArticleBean) res).articleId;
            } else if (res instanceof TopicBean) {
                return ((TopicBean) res).topicId;
            } else if (res instanceof ADBean) {
                return ((ADBean) res).advertisementId;
            } else if (res instanceof CommentBean) {
                return ((CommentBean) res).commentId;
            } else if (res instanceof UserBean) {
                return ((UserBean) res).userId;
            } else if (res instanceof ProductBean) {
                return ((ProductBean) res).productId;
            } else if (res instanceof LinkBean) {
                return "" + ((LinkBean) res).linkId;
            } else if (res instanceof VoteBean) {
                return "" + ((VoteBean) res).voteId;
            } else if (res instanceof AlbumBean) {
                return "" + ((AlbumBean) res).albumId;
            } else if (res instanceof ComicBean) {
                return "" + ((ComicBean) res).comicId;
            }
        }
        return "";
    }

    /**
     * Mirrors parseResource's dispatch, returning the ResType code for a bean's class. Null or an
     * unrecognised class gives 0, which matches no ResType constant.
     */
    public static int getResType(Object res) {
        if (res != null) {
            if (res instanceof ArticleBean) {
                return ResType.ARTICLE;
            } else if (res instanceof TopicBean) {
                return ResType.TOPIC;
            } else if (res instanceof ADBean) {
                return ResType.AD;
            } else if (res instanceof CommentBean) {
                return ResType.COMMENT;
            } else if (res instanceof UserBean) {
                return ResType.USER;
            } else if (res instanceof ProductBean) {
                return ResType.PRODUCT;
            } else if (res instanceof LinkBean) {
                return ResType.LINK;
            } else if (res instanceof VoteBean) {
                return ResType.VOTE;
            } else if (res instanceof AlbumBean) {
                return ResType.ALBUM;
            } else if (res instanceof ComicBean) {
                return ResType.COMIC;
            }
        }
        return 0;
    }

    /**
     * Display text for a resource. For articles it falls back from title to summary to content,
     * moving on whenever the current one is empty.
     */
    public static String getResTitle(Object res) {
        if (res != null) {
            if (res instanceof ArticleBean) {
                ArticleBean articleBean = (ArticleBean) res;
                String title = articleBean.title;
                if (StringUtil.isEmpty(title)) {
                    title = articleBean.summary;
                }
                // This is a separate check rather than an else, so an empty summary also falls
                // through to content. content is then returned even if it is empty as well.
                if (StringUtil.isEmpty(title)) {
                    title = articleBean.content;
                }
                return title;
            } else if (res instanceof TopicBean) {
                return ((TopicBean) res).title;
            } else if (res instanceof ADBean) {
                return ((ADBean) res).title;
            } else if (res instanceof CommentBean) {
                return ((CommentBean) res).content;
            } else if (res instanceof UserBean) {
                return ((UserBean) res).nickname;
            } else if (res instanceof ProductBean) {
                return ((ProductBean) res).productName;
            } else if (res instanceof LinkBean) {
                return ((LinkBean) res).title;
            } else if (res instanceof VoteBean) {
                return ((VoteBean) res).title;
            } else if (res instanceof AlbumBean) {
                return ((AlbumBean) res).title;
            } else if (res instanceof ComicBean) {
                return ((ComicBean) res).title;
            }
        }
        // Null or an unrecognised class gives an empty string rather than null.
        return "";
    }

    /**
     * Builds the list through JsonParser.parseArray with AreaBean.class, so each element goes
     * through this class's parseJson.
     */
    public static ArrayList<AreaBean> parseList(JSONArray arr) {
        return JsonParser.parseArray(AreaBean.class, arr);
    }

    /**
     * Returns null for a null or empty array. Entries that are not objects, have a missing or
     * empty "resource" object, or carry a type parseResource does not handle are skipped, so the
     * list can be shorter than the array. For example, three entries typed 1, 7 and 10 give a
     * two-element list: an ArticleBean and an AlbumBean.
     */
    public static ArrayList<Object> parseResources(JSONArray arr) {
        ArrayList<Object> data = null;
        try {
            if (arr != null && arr.length() > 0) {
                data = new ArrayList<Object>();
                for (int i = 0; i < arr.length(); i++) {
                    JSONObject resJson = arr.optJSONObject(i);
                    if (resJson != null) {
                        int resType = resJson.optInt("type");
                        Object resource = null;
                        JSONObject resourceJson = resJson.optJSONObject("resource");
                        // An empty resource object {} is skipped here rather than turned into a
                        // bean holding only default values.
                        if (resourceJson != null && resourceJson.length() > 0) {
                            resource = parseResource(resType, resourceJson);
                        }
                        if (resource != null) {
                            data.add(resource);
                        }
                    }
                }
                return data;
            }
        } catch (Exception e) {
            e.printStackTrace();
            // 解析中途出错时返回已解析的部分
            return data;
        }
        // Reached only when arr is null or has no elements.
        return null;
    }

    /**
     * Creates a bean for the type code and fills it through whichever method that class provides:
     * fillFromJson, parse or fromJson. Unknown codes return null. An exception while filling is
     * printed and swallowed, and since the assignment never happens, the result is also null.
     * OrderBean uses this same dispatch for its resource.
     */
    public static JsonParser parseResource(int resType, JSONObject jsonObj) {
        JsonParser resource = null;
        try {
            switch (resType) {
                case ResType.ARTICLE:
                    resource = new ArticleBean().fillFromJson(jsonObj);
                    break;
                case ResType.TOPIC:
                    resource = new TopicBean().fillFromJson(jsonObj);
                    break;
                case ResType.AD:
                    resource = new ADBean().fillFromJson(jsonObj);
                    break;
                case ResType.COMMENT:
                    resource = new CommentBean().fillFromJson(jsonObj);
                    break;
                case ResType.USER:
                    resource = new UserBean().fillFromJson(jsonObj);
                    break;
                case ResType.PRODUCT:
                    // ProductBean and VoteBean are filled through parse rather than fillFromJson
                    // or fromJson; every branch's result must be assignable to JsonParser.
                    resource = new ProductBean().parse(jsonObj);
                    break;
                case ResType.LINK:
                    resource = new LinkBean().fromJson(jsonObj);
                    break;
                case ResType.VOTE:
                    resource = new VoteBean().parse(jsonObj);
                    break;
                case ResType.ALBUM:
                    resource = new AlbumBean().fromJson(jsonObj);
                    break;
                case ResType.COMIC:
                    resource = new ComicBean().fromJson(jsonObj);
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return resource;
    }
}
