/*
 * Converts org.json objects into the app's beans, one static method per bean, for two input
 * shapes: snake_case keys such as album_id and track_id in the Bandcamp methods, and camelCase
 * keys such as idBand and smallArtUrl in the others. Every method creates a fresh bean, copies
 * fields in a fixed order and catches only JSONException, printing it and returning the bean as
 * filled so far; cast and number-parsing failures propagate to the caller. getAlbum and
 * getFotoList walk a keyed object, hand each member to getTrack or getFoto and then sort the
 * result, while the private isNull decides which optional camelCase fields count as absent.
 */
package es.sw.viva.share.util;

import android.net.Uri;

import es.sw.viva.share.bandcamp.bean.Album;
import es.sw.viva.share.bandcamp.bean.Discography;
import es.sw.viva.share.bandcamp.bean.Track;
import es.sw.viva.share.bd.bean.People;
import es.sw.viva.share.bean.Foto;
import es.sw.viva.share.bean.FotoAlbum;
import es.sw.viva.share.bean.Video;
import es.sw.viva.share.service.PosSongComparator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSONUtils {

    /**
     * Reads album_id and track_id only when present and otherwise stores null explicitly; every
     * later key is read with get, which throws JSONException when the key is missing. That
     * exception ends the copying, so for input lacking "title" the bean keeps its artist but gets
     * no band id, URLs, release date, downloadable value or Bandcamp flag.
     */
    public static Discography getBandcampDiscography(JSONObject jsonObject) {
        Discography d = new Discography();
        try {
            if (jsonObject.has("album_id")) {
                d.setAlbum_id(jsonObject.get("album_id"));
            }else{
                d.setAlbum_id(null);
            }
            if (jsonObject.has("track_id")) {
                d.setTrack_id(jsonObject.get("track_id"));
            }else{
                d.setTrack_id(null);
            }
            // The String casts throw ClassCastException, which the catch below does not handle,
            // when the value is a number or JSON null.
            d.setArtist((String) jsonObject.get("artist"));
            d.setTitle((String) jsonObject.get("title"));
            d.setBand_id(jsonObject.get("band_id"));
            d.setBandcamp(true);
            d.setSmall_art_url((String) jsonObject.get("small_art_url"));
            d.setLarge_art_url((String) jsonObject.get("large_art_url"));
            // Release date, band id and downloadable are passed on as raw Objects, so whatever
            // JSON type arrives reaches the setters unchanged.
            d.setRelease_date(jsonObject.get("release_date"));
            d.setUrl((String) jsonObject.get("url"));
            d.setDownloadable(jsonObject.get("downloadable"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return d;
    }


    /**
     * Maps the camelCase form: only idBand and title are required, and optional fields are copied
     * when present and not null-like per isNull. The id key fills the same album id slot that
     * getBandcampDiscography fills from album_id.
     */
    public static Discography getDiscography(JSONObject jsonObject) {
        Discography d = new Discography();
        try {
            if (jsonObject.has("id")) {
                d.setAlbum_id(jsonObject.get("id"));
            }
            d.setBand_id(jsonObject.get("idBand"));
            if (jsonObject.has("artist") && !isNull(jsonObject.get("artist"))) {
                d.setArtist((String) jsonObject.get("artist"));
            }
            d.setTitle((String) jsonObject.get("title"));
            if (jsonObject.has("smallArtUrl") && !isNull(jsonObject.get("smallArtUrl"))) {
                d.setSmall_art_url((String) jsonObject.get("smallArtUrl"));
            }
            if (jsonObject.has("largeArtUrl") && !isNull(jsonObject.get("largeArtUrl"))) {
                d.setLarge_art_url((String) jsonObject.get("largeArtUrl"));
            }

            if (jsonObject.has("releaseDate") && !isNull(jsonObject.get("releaseDate"))) {
                d.setRelease_date(jsonObject.get("releaseDate"));
            }

            // Set after all reads, so a JSONException from a missing idBand or title skips it and
            // leaves the flag at whatever a new Discography starts with.
            d.setBandcamp(false);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return d;
    }

    /**
     * duration and track_id are required; a missing number defaults to 1, and the cast expects the
     * value to be held as an Integer, as a whole JSON number within int range is. Optional keys
     * are checked with has only, so a key holding JSON null still reaches its setter. Unlike
     * getTrack, this never returns null and keeps tracks without a streaming URL.
     */
    public static Track getBandcampTrack(JSONObject jsonObject) {
        Track t = new Track();
        try {
            t.setDuration(jsonObject.get("duration"));
            t.setTrack_id(jsonObject.get("track_id"));
            if (jsonObject.has("number")) {
                t.setNumber((Integer) jsonObject.get("number"));
            }else{
                t.setNumber(1);
            }
            t.setTitle((String) jsonObject.get("title"));
            if (jsonObject.has("streaming_url")) {
                t.setStreaming_url(jsonObject.get("streaming_url"));
            }
            if (jsonObject.has("downloadable")) {
                t.setDownloadable(jsonObject.get("downloadable"));
            }
            if (jsonObject.has("lyrics")) {
                t.setLyrics((String)jsonObject.get("lyrics"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return t;
    }

    /**
     * Converts the "tracks" array element by element in array order, with no sorting; if the key
     * is missing or an element is not an object, the loop stops and the tracks added so far are
     * kept.
     */
    public static Album getBandcampAlbum(JSONObject jsonObject) {
        Album a = new Album();
        try {
            JSONArray jsonArray = jsonObject.getJSONArray("tracks");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonO = jsonArray.getJSONObject(i);
                a.addTrack(getBandcampTrack(jsonO));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return a;
    }

    /**
     * Here "tracks" is an object whose member names serve only to look up each track; JSONObject
     * does not guarantee an iteration order, so the list is sorted afterwards. Members for which
     * getTrack returns null are left out, so the album can hold fewer tracks than the object has
     * members, or none at all.
     */
    public static Album getAlbum(JSONObject jsonObject) {
        Album a = new Album();
        try {
            JSONObject jsonTracks = (JSONObject) jsonObject.get("tracks");
            Iterator<String> iterator = jsonTracks.keys();
            while (iterator.hasNext()) {
                String clave = iterator.next();
                JSONObject jsonTrack = jsonTracks.getJSONObject(clave);
                Track track = getTrack(jsonTrack);
                if (track != null) {
                    a.addTrack(track);
                }
            }
            Collections.sort(a.getTracks(), new PosSongComparator()); //this will get the list in the correct order

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return a;
    }

    /**
     * Requires id, title and number; number arrives as a string and is parsed, so "3" becomes 3,
     * while a non-numeric value throws NumberFormatException to the caller. Duration is likewise
     * parsed from text, "245.5" giving 245.5.
     */
    public static Track getTrack(JSONObject jsonObject) {
        Track t = new Track();
        try {
            t.setTrack_id(jsonObject.get("id"));
            t.setTitle((String) jsonObject.get("title"));
            t.setNumber(Integer.valueOf((String)jsonObject.get("number")));

            if (jsonObject.has("duration") && !isNull(jsonObject.get("duration"))) {
                t.setDuration(Double.valueOf((String)jsonObject.get("duration")));
            }
            if (jsonObject.has("releaseDate") && !isNull(jsonObject.get("releaseDate"))) {
                t.setRelease_date((String)jsonObject.get("releaseDate"));
            }
            if (jsonObject.has("downloadable") && !isNull(jsonObject.get("downloadable"))) {
                t.setDownloadable(jsonObject.get("downloadable"));
            }
            if (jsonObject.has("streamingUrl") && !isNull(jsonObject.get("streamingUrl"))) {
                t.setStreaming_url((String)jsonObject.get("streamingUrl"));
            }
            if (jsonObject.has("lyrics") && !isNull(jsonObject.get("lyrics"))) {
                t.setLyrics((String)jsonObject.get("lyrics"));
            }
            if (jsonObject.has("about") && !isNull(jsonObject.get("about"))) {
                t.setAbout((String)jsonObject.get("about"));
            }
            if (jsonObject.has("credits") && !isNull(jsonObject.get("credits"))) {
                t.setCredits((String)jsonObject.get("credits"));
            }
            if (jsonObject.has("smallArtUrl") && !isNull(jsonObject.get("smallArtUrl"))) {
                t.setSmall_art_url((String)jsonObject.get("smallArtUrl"));
            }
            if (jsonObject.has("largeArtUrl") && !isNull(jsonObject.get("largeArtUrl"))) {
                t.setLarge_art_url((String)jsonObject.get("largeArtUrl"));
            }
            if (jsonObject.has("artist") && !isNull(jsonObject.get("artist"))) {
                t.setArtist((String)jsonObject.get("artist"));
            }
            if (jsonObject.has("link") && !isNull(jsonObject.get("link"))) {
                t.setUrl((String)jsonObject.get("link"));
            }
            if (jsonObject.has("idBand") && !isNull(jsonObject.get("idBand"))) {
                t.setBand_id((String)jsonObject.get("idBand"));
            }
            if (jsonObject.has("relativo") && !isNull(jsonObject.get("relativo"))) {
                t.setRelativo((String)jsonObject.get("relativo"));
            }

        } catch (JSONException e) {
            // A JSONException falls through to the streaming URL check below, so a track missing a
            // required key comes back null because its streaming URL was never read.
            e.printStackTrace();
        }

        // tracks without a streaming url are discarded
        if (StringUtils.isBlank(t.getStreaming_url())){
            t = null;
        }

        return t;
    }

    /**
     * Requires id and name; getLong accepts a JSON number or a numeric string for id and
     * popularidad, and getBoolean accepts true or false either as booleans or as strings ignoring
     * case. Optional fields are skipped when absent or null-like. A missing id throws before
     * anything is copied, and the empty People is still returned.
     */
    public static People getPeople(JSONObject jsonObject) {
        People p = new People();
        try {
            p.setId(jsonObject.getLong("id"));
            p.setName((String) jsonObject.get("name"));
            if (jsonObject.has("operacion") && !isNull(jsonObject.get("operacion"))) {
                p.setOperacion((String)jsonObject.get("operacion"));
            }
            if (jsonObject.has("fechaModificacion") && !isNull(jsonObject.get("fechaModificacion"))) {
                p.setFechaModificacion((String)jsonObject.get("fechaModificacion"));
            }
            if (jsonObject.has("urlMain") && !isNull(jsonObject.get("urlMain"))) {
                p.setUrlMain((String)jsonObject.get("urlMain"));
            }
            if (jsonObject.has("twitterName") && !isNull(jsonObject.get("twitterName"))) {
                p.setTwitterName((String)jsonObject.get("twitterName"));
            }
            if (jsonObject.has("urlFacebook") && !isNull(jsonObject.get("urlFacebook"))) {
                p.setUrlFacebook((String)jsonObject.get("urlFacebook"));
            }
            if (jsonObject.has("type") && !isNull(jsonObject.get("type"))) {
                p.setType((String)jsonObject.get("type"));
            }
            if (jsonObject.has("bandcampId") && !isNull(jsonObject.get("bandcampId"))) {
                p.setBandcampId((String)jsonObject.get("bandcampId"));
            }
            if (jsonObject.has("bandcampIdOther") && !isNull(jsonObject.get("bandcampIdOther"))) {
                p.setBandcampIdOther((String)jsonObject.get("bandcampIdOther"));
            }
            if (jsonObject.has("urlArt") && !isNull(jsonObject.get("urlArt"))) {
                p.setUrlArt((String)jsonObject.get("urlArt"));
            }
            if (jsonObject.has("urlRssTour") && !isNull(jsonObject.get("urlRssTour"))) {
                p.setUrlRssTour((String)jsonObject.get("urlRssTour"));
            }
            if (jsonObject.has("urlRssNews") && !isNull(jsonObject.get("urlRssNews"))) {
                p.setUrlRssNews((String)jsonObject.get("urlRssNews"));
            }
            if (jsonObject.has("recomendado") && !isNull(jsonObject.get("recomendado"))) {
                p.setRecomendado((String)jsonObject.get("recomendado"));
            }
            if (jsonObject.has("popularidad") && !isNull(jsonObject.get("popularidad"))) {
                p.setPopularidad(jsonObject.getLong("popularidad"));
            }
            if (jsonObject.has("biografia") && !isNull(jsonObject.get("biografia"))) {
                p.setBiografia((String)jsonObject.get("biografia"));
            }
            if (jsonObject.has("altDiscography") && !isNull(jsonObject.get("altDiscography"))) {
                p.setAltDiscography(jsonObject.getBoolean("altDiscography"));
            }
            if (jsonObject.has("photo") && !isNull(jsonObject.get("photo"))) {
                p.setPhoto(jsonObject.getBoolean("photo"));
            }
            if (jsonObject.has("video") && !isNull(jsonObject.get("video"))) {
                p.setVideo(jsonObject.getBoolean("video"));
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return p;
    }

    /**
     * Treats a value as absent when it is Java null or its string form equals "null" ignoring
     * case; this covers JSONObject.NULL, whose toString is "null", and also a real string such as
     * "NULL", so {"artist":"NULL"} leaves the artist unset.
     */
    private static boolean isNull(Object object) {
        return object == null || (object != null && object.toString().equalsIgnoreCase("null"));
    }

    /**
     * id and idBand must be JSON strings of digits, parsed with Long.valueOf so "12" becomes 12L;
     * a JSON number fails the String cast and a non-numeric string fails the parse, both outside
     * the JSONException catch. The small art URL is wrapped as a Uri.
     */
    public static FotoAlbum getFotoAlbum(JSONObject jsonObject) {
        FotoAlbum fa = new FotoAlbum();
        try {
            if (jsonObject.has("id")) {
                fa.setId(Long.valueOf((String) jsonObject.get("id")));
            }
            if (jsonObject.has("idBand")) {
                fa.setPeopleId(Long.valueOf((String) jsonObject.get("idBand")));
            }
            if (jsonObject.has("title") && !isNull(jsonObject.get("title"))) {
                fa.setTitle((String) jsonObject.get("title"));
            }
            if (jsonObject.has("smallArtUrl") && !isNull(jsonObject.get("smallArtUrl"))) {
                fa.setSmallArtUrl(Uri.parse((String) jsonObject.get("smallArtUrl")));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return fa;
    }

    /**
     * Builds one Foto per member of the "photos" object, then sorts with the comparator also used
     * for tracks, since member order is not guaranteed. The sort sits after the loop inside the
     * try, so a JSONException part way returns the photos read so far, unsorted.
     */
    public static List<Foto> getFotoList(JSONObject jsonObject) {
        List<Foto> fotoList = new ArrayList<Foto>();
        try {
            JSONObject jsonPhotos = (JSONObject) jsonObject.get("photos");
            Iterator<String> iterator = jsonPhotos.keys();
            while (iterator.hasNext()) {
                String clave = iterator.next();
                JSONObject jsonFoto = jsonPhotos.getJSONObject(clave);
                fotoList.add(getFoto(jsonFoto));
            }
            Collections.sort(fotoList, new PosSongComparator()); //this will get the list in the correct order
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return fotoList;
    }

    /**
     * Uses the same string-to-number conversions as getFotoAlbum; the title test compares the
     * value's string form with "null" directly, which matches isNull for a key that is present,
     * and the JSON number key becomes the photo's position.
     */
    private static Foto getFoto(JSONObject jsonObject) {
        Foto f = new Foto();
        try {
            if (jsonObject.has("id")) {
                f.setId(Long.valueOf((String) jsonObject.get("id")));
            }
            if (jsonObject.has("idPhotoAlbum")) {
                f.setIdFotoAlbum(Long.valueOf((String) jsonObject.get("idPhotoAlbum")));
            }
            if (jsonObject.has("title") && !(jsonObject.get("title").toString()).equalsIgnoreCase("null")   ) {
                f.setTitle((String) jsonObject.get("title"));
            }
            if (jsonObject.has("number")) {
                f.setPosition(Integer.valueOf((String) jsonObject.get("number")));
            }
            if (jsonObject.has("url")) {
                f.setUri(Uri.parse((String) jsonObject.get("url")));
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return f;
    }

    /**
     * id, idPeople, number and weight are digit strings parsed with Integer.valueOf, e.g. "42"
     * becomes 42. title and url are checked only for presence and are not filtered through isNull,
     * while thumb, description and the later fields skip null-like values.
     */
    public static Video getVideo(JSONObject jsonObject) {
        Video v = new Video();
        try {
            if (jsonObject.has("id")) {
                v.setId(Integer.valueOf((String) jsonObject.get("id")));
            }
            if (jsonObject.has("idPeople")) {
                v.setIdPeople(Integer.valueOf((String) jsonObject.get("idPeople")));
            }
            if (jsonObject.has("title")) {
                v.setTitle((String) jsonObject.get("title"));
            }
            if (jsonObject.has("number")) {
                v.setPos(Integer.valueOf((String) jsonObject.get("number")));
            }
            if (jsonObject.has("url")) {
                v.setUrl(Uri.parse((String) jsonObject.get("url")));
            }
            if (jsonObject.has("thumb") && !isNull(jsonObject.get("thumb"))) {
                v.setThumb(Uri.parse((String) jsonObject.get("thumb")));
            }
            if (jsonObject.has("description") && !isNull(jsonObject.get("description"))) {
                v.setDescription((String) jsonObject.get("description"));
            }
            if (jsonObject.has("releaseDate") && !isNull(jsonObject.get("releaseDate"))) {
                // The release date is stored as the raw JSON value with no conversion.
                v.setReleaseDate(jsonObject.get("releaseDate"));
            }
            if (jsonObject.has("weight") && !isNull(jsonObject.get("weight"))) {
                v.setWeight(Integer.valueOf((String) jsonObject.get("weight")));
            }
            if (jsonObject.has("tipo") && !isNull(jsonObject.get("tipo"))) {
                v.setTipo((String) jsonObject.get("tipo"));
            }
            if (jsonObject.has("origen") && !isNull(jsonObject.get("origen"))) {
                v.setOrigen((String) jsonObject.get("origen"));
            }
            if (jsonObject.has("origenId") && !isNull(jsonObject.get("origenId"))) {
                v.setOrigenId((String) jsonObject.get("origenId"));
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return v;
    }

}
