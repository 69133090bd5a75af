/*
 * Holds the application's shared constant values as public static finals: dotted-namespace string
 * keys, caps on how many news, tour, tweet and main-screen items are handled, integer type codes
 * with matching thumbnail-name prefixes, pixel sizes, network and download settings, and base
 * addresses. The class has no methods and no mutable state, so nothing depends on call order.
 * String and primitive fields set from constant expressions are compile-time constants that Java
 * inlines into every class that reads them, so changing a value means recompiling those callers as
 * well.
 */
package es.sw.viva.share.util;

public class Constants {
    public static final String PLAYER_RESUME_FRAGMENT = "PlayerResumeFragment";

    /**
     * Each key string here is distinct from every other key; two keys sharing a value would be
     * indistinguishable wherever both are used as lookup keys.
     */
    public static final String KEY_PEOPLE_NAME = "es.sw.viva.share.people.name";
    public static final String KEY_VIDEO_TYPE = "es.sw.viva.video.type";
    public static final String KEY_PEOPLE = "es.sw.viva.share.people";
    public static final String KEY_SHOW_LYRICS = "es.sw.viva.share.show.lyrics";
    public static final String KEY_NUMBER = "es.sw.viva.number";
    public static final String KEY_PEOPLE_LIST = "es.sw.viva.share.people.list";
    public static final String KEY_PEOPLE_NOVEDAD_LIST = "es.sw.viva.share.people.novedad.list";
    public static final String KEY_PEOPLE_RECOMENDADO_LIST = "es.sw.viva.share.people.recomendado.list";
    public static final String KEY_PEOPLE_POPULARIDAD_LIST = "es.sw.viva.share.people.popularidad.list";
    public static final String KEY_PEOPLE_PUBLICACIONES_LIST = "es.sw.viva.share.people.publicaciones.list";
    public static final String KEY_PEOPLE_SELLOS_LIST = "es.sw.viva.share.people.sellos.list";
    public static final String KEY_PEOPLE_AUTOCOMPLETE_LIST = "es.sw.viva.share.people.autocomplete.list";

    public static final String KEY_CONTROL_ALL = "es.sw.viva.control.all";
    public static final String KEY_MESSAGE_LIST  = "es.sw.viva.share.bean.messageListParcelable.messageList";
    public static final String KEY_FOTO_LIST  = "es.sw.viva.share.bean.fotoListParcelable.fotoList";
    public static final String KEY_FOTO_ALBUM_LIST = "es.sw.viva.share.bean.fotoListParcelable.fotoAlbumList";
    public static final String KEY_FOTO_ALBUM  = "es.sw.viva.share.bean.fotoAlbum";
    public static final String KEY_SELECTED_ALBUM = "es.sw.viva.share.selected.album";
    public static final String KEY_SELECTED_FOTO = "es.sw.viva.share.selected.foto";
    public static final String KEY_FOTO_URI  = "es.sw.viva.photogallery.foto.uri";
    public static final String KEY_FOTO  = "es.sw.viva.photogallery.foto";


    public static final String KEY_MESSAGE_CHANNEL_IMAGE  = "es.sw.viva.share.bean.message.channelImage";
    public static final String KEY_MESSAGE_DATE  = "es.sw.viva.share.bean.message.date";
    public static final String KEY_MESSAGE_TITLE  = "es.sw.viva.share.bean.message.title";
    public static final String KEY_MESSAGE_DESCRIPTION  = "es.sw.viva.share.bean.message.description";

    public static final String KEY_START  = "es.sw.viva.start";
    public static final String KEY_END  = "es.sw.viva.end";
    public static final String KEY_CATEGORY  = "es.sw.viva.share.analytics.category";
    public static final String KEY_SELECTED  = "es.sw.viva.share.selected";
    public static final String KEY_URL_DISCOGRAPHY_ALT = "es.sw.viva.share.url.discography.alt";
    public static final String KEY_URL_PHOTO = "es.sw.viva.share.url.photo";
    public static final String KEY_URL_VIDEO = "es.sw.viva.share.url.video";


/**
 * Holds a complete HTML stylesheet link element, base address included, as one string rather than
 * a bare address.
 */
public static final String css = "<link rel=\"STYLESHEET\" type=\"text/css\" href=\"http://www.portal.example/css/android.css\">";


    /**
     * Upper limits on item counts; MAIN_TWITS_DISPLAY_SIZE_PX and MAIN_TWITS_NUMBER_LINES below
     * are a pixel size and a line count, not item counts.
     */
    public static final int NEWS_MAX_NUMBER = 25;
    public static final int TOUR_MAX_NUMBER = 25;
    public static final int TWITS_MAX_NUMBER = 5;
    public static final int MAIN_NOVEDAD_MAX_NUMBER = 5;
    public static final int MAIN_ELEMENTS_MAX_NUMBER = 5;
    public static final int MAIN_ELEMENTS_PEOPLE_MAX_NUMBER = 5;
    public static final int MAIN_ELEMENTS_PUBLICACIONES_MAX_NUMBER = 5;
    public static final int MAIN_NEWS_MAX_NUMBER = 5;
    public static final int MAIN_TWITS_MAX_NUMBER = 5;
    public static final int MAIN_TWITS_DISPLAY_SIZE_PX = 375;
    public static final int MAIN_TWITS_NUMBER_LINES = 2;

    public static final String PORTAL_NAME = "VIVA MUSIC SHARE";
    public static final long PORTAL_ID_PK = 0;

    /**
     * The seven type codes run from 0 to 6 with no gaps or repeats, and five of them pair by name
     * with the MINIATURE_PREFIX_* values further down.
     */
    public static final int TYPE_DEFAULT = 0;
    public static final int TYPE_FAV = 1;
    public static final int TYPE_SK_ON_TOUR_RIBBON = 2;
    public static final int TYPE_RECOMENDADO_NOVEDAD = 3;
    public static final int TYPE_RECOMENDADO = 4;
    public static final int TYPE_NOVEDAD = 5;
    public static final int TYPE_RSS_RIBBON = 6;

    /**
     * The same flag value in String and int form; the two have to be changed together to stay
     * equal.
     */
    public static final String DOWNLOADABLE = "1";
    public static final int DOWNLOADABLE_INT = 1;

    /**
     * Declared as CharSequence rather than String, so unlike the String keys it is not a
     * compile-time constant and is not inlined into callers.
     */
    public static final CharSequence BANDCAMP_STRING = "bandcamp";

    public static final String PREF_INIT = "PREF_INIT";

    public static final boolean STATISTICS = true;
    public static final boolean STATISTICS_TRACK = true;
    /**
     * A three-character marker string; wherever values are joined with it, those values must not
     * contain "@@@" or splitting them again would produce extra pieces.
     */
    public static final String separador = "@@@";

    public static final long DELAY_MILIS_ON_CLICK_LONG = 200;
    /**
     * Derived from the long value by a cast, so both hold 200; the cast stays lossless only while
     * the long value fits in an int.
     */
    public static final int DELAY_MILIS_ON_CLICK_INT = (int) DELAY_MILIS_ON_CLICK_LONG;

    /**
     * The proxy host and port go together with the PROXY flag, which is false.
     */
    public static final String PROXY_IP = "10.6.1.14";
    public static final int PROXY_PORT = 8080;
    public static final boolean PROXY = false;

    public static final String MERGE_PREFIX = "#";
    public static final String PREFIX_SLIDE = "_SLD_";
    /**
     * MINIATURE_PREFIX, every longer miniature prefix and PREFIX_SLIDE all begin with "_", so a
     * check for MINIATURE_PREFIX alone also matches names built with the longer ones, e.g. "_FAV_"
     * starts with "_".
     */
    public static final String MINIATURE_PREFIX = "_";
    public static final String MINIATURE_PREFIX_FAV = "_FAV_";
    public static final String MINIATURE_PREFIX_NOVEDAD = "_NEW_";
    public static final String MINIATURE_PREFIX_RECOMENDADO = "_RECOM_";
    public static final String MINIATURE_PREFIX_SK_ON_TOUR = "_SK_ON_TOUR_";
    public static final String MINIATURE_PREFIX_RSS = "_RSS_";
    /**
     * THUMB_BIG_PX is exactly three times THUMB_PX: 60 × 3 = 180.
     */
    public static final int THUMB_PX = 60;
    public static final int THUMB_BIG_PX = 180;

    public static final String VIDEO_TIPO_CLIP = "CLIP";
    public static final String KEY_PEOPLE_BANDCAMP_ID = "es.sw.viva.share.people.bandcamp.id";
    public static final String KEY_PEOPLE_BANDCAMP_ID_OTHER = "es.sw.viva.share.people.bandcamp.other";

    public static final String twitter_url = "https://twitter.com/";
    public static final String TWIT_PREFFIX_ACCOUNT = "@";
    public static final int REQUEST_CODE_TV_CLIPS = 1;
    /**
     * Kept as the String "9" rather than an int, so callers receive text and must parse it before
     * comparing with numeric values such as MAX_VIDEO_FILAS.
     */
    public static final String MAX_VIDEO_ELEMENTS_NUMBER = "9";
    public static final int MAX_VIDEO_FILAS = 3;
    public static final int SCREEN_ORIENTATION_SENSOR_PORTRAIT = 7;
    public static final int KEY_BACKSPACE = 67;
    public static final double FACTOR_MULTIPLICACION_SLIDER = 0.3;

    public static final String base_url = "http://www.portal.example";
    public static final String HTML_EXT = "html";
    public static final String JPG_EXT = "jpg";

    public static final int DOWNLOAD_RETRY_TIMES  = 3;
    /**
     * 65536 is 2^16.
     */
    public static final int BUFFER_SIZE = 65536;
    public static final long DOWN_TIME_INTERVAL = 100;
	public static final int DENSITY_INTERNET = 72;


}
