/*
 * Scrapes pages of the chiasenhac site with jsoup and turns them into song, album, chart, lyric
 * and download-quality objects for the WebService interface. Most methods fetch a page through
 * getDocument, then walk fixed CSS selectors and child indices. A few fetch with Jsoup.connect or
 * HttpUtils instead. Lookups are mostly unchecked, so a page whose markup differs from what a
 * method expects ends in a NullPointerException or IndexOutOfBoundsException thrown to the caller.
 * getQualityResponse and getVideoClips always throw UnsupportedOperationException, and no state is
 * kept between calls apart from the shared instance.
 */
package com.cyravan.csn.ws.api.impl;

import android.content.Context;
import android.text.Html;
import android.util.Log;

import com.cyravan.csn.frg.album.AlbumPlaylistFragment;
import com.cyravan.csn.frg.album.RelativedPlaylisFragment;
import com.cyravan.csn.frg.album.SameMusicTypePlaylistFragment;
import com.cyravan.csn.frg.album.SameSingerPlaylistFragment;
import com.cyravan.csn.http.lib.HttpUtils;
import com.cyravan.csn.parcelable.AlbumParcelable;
import com.cyravan.csn.parcelable.MediaCategory;
import com.cyravan.csn.parcelable.MusicInformationParcelable;
import com.cyravan.csn.parcelable.MusicParcelable;
import com.cyravan.csn.parcelable.QualityParcelable;
import com.cyravan.csn.utils.Contant;
import com.cyravan.csn.utils.SearchUtils;
import com.cyravan.csn.ws.QualityResponse;
import com.cyravan.csn.ws.api.WebService;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class ChiaSeNhacCrawler implements WebService {

    private static final String TAG = ChiaSeNhacCrawler.class.getSimpleName();

    /**
     * Created by the first getInstance call and returned by every later call.
     */
    private static ChiaSeNhacCrawler instance;

    public static ChiaSeNhacCrawler getInstance() {
        if (instance == null) {
            instance = new ChiaSeNhacCrawler();
        }
        return instance;
    }

    /**
     * Reads each ".list-r" row of the first ".h-main4" block inside ".page-dsms". The song anchor
     * is the first child of the row's second child. Ids are the 0-based row index. The anchor's
     * title is split on '-': "Song - Singer" gives title "Song" and singer "Singer". "A-B - C"
     * gives title "A" and singer "B".
     */
    @Override
    public ArrayList<MusicParcelable> getMusicParcelable(Context context, String link) throws Exception {
        Log.i(TAG, link);
        ArrayList<MusicParcelable> result = new ArrayList<MusicParcelable>();
        Elements elements = getDocument(link).select(".page-dsms .h-main4").first().select(".list-r");
        for (int i = 0; i < elements.size(); i++) {
            Element div = elements.get(i);
            Element a = div.child(1).child(0);
            String[] titles = a.attr("title").replace("\n", "").split("-");
            MusicParcelable music = new MusicParcelable();
            music.setId(i);
            music.setLink(a.attr("href"));
            music.setTitle(titles[0].trim());
            // A title with no '-' gives a one-element array, so titles[1] throws and the singer
            // falls back to "N/A".
            try {
                music.setSinger(titles[1].trim());
            } catch (Exception e) {
                music.setSinger("N/A");
            }
            // The row's fourth child holds the duration as its first child's own text and the
            // quality as its second child's text.
            music.setDuration(div.child(3).child(0).ownText());
            music.setQuality(div.child(3).child(1).text());
            result.add(music);
            System.gc();
        }
        return result;
    }

    /**
     * Uses the first ".tbtable" inside ".page-dsms". The loop starts at 1 to skip the header row,
     * so ids here begin at 1, not 0.
     */
    @Override
    public ArrayList<MusicParcelable> getNewestSharingMusicParcelable(Context context, String newSharingLink)
            throws Exception {
        Log.i(TAG, newSharingLink);
        ArrayList<MusicParcelable> result = new ArrayList<MusicParcelable>();
        Elements trs = getDocument(newSharingLink).select(".page-dsms .tbtable").first().getElementsByTag("tr");
        for (int i = 1; i < trs.size(); i++) {
            MusicParcelable music = new MusicParcelable();
            music.setId(i);
            Element tr = trs.get(i);
            Element tagA = tr.select(".musictitle").first();
            // The href is stored relative in the page, and attr returns it as written, so the site
            // root is prefixed by hand.
            music.setLink("http://chiasenhac.com/" + tagA.attr("href"));
            music.setTitle(tagA.text());
            // The singer is the parent's own text, meaning the text beside the title anchor but
            // outside any child element.
            music.setSinger(tagA.parent().ownText());
            Element tagSpan = tr.select(".gensmall").first();
            music.setDuration(tagSpan.childNode(0).toString());
            // When the span has no second child element, child(1) throws, and the quality is read
            // from its second child node as a raw string instead.
            try {
                music.setQuality(tagSpan.child(1).ownText());
            } catch (Exception e) {
                music.setQuality(tagSpan.childNode(1).toString());
            }
            result.add(music);
        }
        return result;
    }

    /**
     * Newest-download pages use the same table layout as newest-sharing pages, so that parser is
     * reused unchanged.
     */
    @Override
    public ArrayList<MusicParcelable> getNewestDownloadPlaylist(Context context, String newestDownloadLink)
            throws Exception {
        return getNewestSharingMusicParcelable(context, newestDownloadLink);
    }

    /**
     * Within each "table.tbtable", the k-th "span.genmed" (cover) is paired with the k-th
     * "a.musictitle" (title) by position. The set holds album links, so an album listed in several
     * tables is kept only the first time. The id is k, the index within its own table, so ids
     * repeat across tables.
     */
    @Override
    public ArrayList<AlbumParcelable> getAlbumParcelables(Context context, String albumLink) throws Exception {
        Log.i(TAG, albumLink);
        Set<String> names = new HashSet<String>();
        ArrayList<AlbumParcelable> albums = new ArrayList<AlbumParcelable>();
        Elements tables = getDocument(albumLink).select("table.tbtable");

        Elements spans, musictitles;
        for (int i = 0; i < tables.size(); i++) {
            Element table = tables.get(i);
            spans = table.select("span.genmed");
            musictitles = table.select("a.musictitle");
            for (int k = 0; k < spans.size(); k++) {
                Element a = spans.get(k).child(0);
                if (!names.contains(a.attr("href"))) {
                    AlbumParcelable album = new AlbumParcelable();
                    album.setId(k);
                    album.setLink(a.attr("href"));
                    // The cover image is the first child of the span's anchor.
                    album.setCoverLink(a.child(0).attr("src"));
                    // The title anchor replaces the cover anchor in the same variable from here
                    // on.
                    a = musictitles.get(k);
                    album.setName(a.ownText());
                    // The singer is the text node after the element that follows the title anchor;
                    // Html.fromHtml decodes entities before trimming.
                    album.setSinger(Html.fromHtml(a.nextElementSibling().nextSibling().toString()).toString().trim());
                    // The quality is the own text of the third element sibling after the title
                    // anchor.
                    album.setQuality(a.nextElementSibling().nextElementSibling().nextElementSibling().ownText());
                    albums.add(album);
                    names.add(album.getLink());
                }
            }
        }
        return albums;
    }

    /**
     * Builds one MediaCategory per chart table found inside ".page-dsms".
     */
    @Override
    public ArrayList<MediaCategory> getBXHParcelable(Context context, String link) throws Exception {
        ArrayList<MediaCategory> result = new ArrayList<MediaCategory>();
        Elements elements = getDocument(link).select(".page-dsms .tbtable");
        for (int i = 0; i < elements.size(); i++) {
            Element element = elements.get(i);
            Elements mediaList = element.select(".videoinfo");
            // Tables holding videos are skipped; only music charts are kept.
            if (!(mediaList.size() > 0)) {
                // The category is added to the result before it is filled; it is populated in
                // place afterwards.
                MediaCategory BXH = new MediaCategory();
                result.add(BXH);
                // The table's first anchor gives the chart's title and link.
                Element a = element.getElementsByTag("a").first();
                BXH.setTitle(a.text());
                BXH.setLink(a.attr("href"));
                mediaList = element.select(".musicinfo");
                for (int k = 0; k < mediaList.size(); k++) {
                    Element media = mediaList.get(k);
                    MusicParcelable music = new MusicParcelable();
                    music.setId(k);
                    // In each ".musicinfo" block, the second child is the song anchor, and the
                    // block's own text is the singer.
                    music.setTitle(media.child(1).attr("title"));
                    music.setLink(media.child(1).attr("href"));
                    music.setSinger(media.ownText());
                    music.setDuration(media.child(0).child(0).ownText());
                    // If the duration element has no second child element, the quality falls back
                    // to its third child node as a raw string.
                    try {
                        music.setQuality(media.child(0).child(0).child(1).ownText());
                    } catch (Exception e) {
                        music.setQuality(media.child(0).child(0).childNode(2).toString());
                    }
                    BXH.addMusic(music);
                }
            }
        }
        return result;
    }

    /**
     * Fetches the page with HttpUtils and reads every anchor inside "#downloadlink". Anchors with
     * an empty href are skipped. "%20" in a link is turned back into spaces. An anchor whose
     * expected children are missing is logged and dropped, while the remaining qualities are still
     * returned.
     */
    @Override
    public ArrayList<QualityParcelable> getQualitiesParcelable(Context context, String downloadLink) throws Exception {
        ArrayList<QualityParcelable> result = new ArrayList<QualityParcelable>();
        String html = HttpUtils.get(context, downloadLink, null, null);
        Elements elements = Jsoup.parse(html).getElementById("downloadlink").getElementsByTag("a");
        for (int i = 0; i < elements.size(); i++) {
            Element span = elements.get(i);
            String link = span.attr("href");
            Log.i(TAG, link);
            if (!"".equals(link)) {
                try {
                    link = link.replace("%20", " ");
                    QualityParcelable cacheLink = new QualityParcelable();
                    cacheLink.setQuality(span.child(0).ownText());
                    cacheLink.setLink(link);
                    // The size is the node right after the quality element, taken as a raw string.
                    cacheLink.setSize(span.child(0).nextSibling().toString());
                    result.add(cacheLink);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

    @Override
    public QualityResponse getQualityResponse(Context context, String downloadLink) throws Exception {
        throw new UnsupportedOperationException();
    }

    /**
     * Posts the login form fields to Contant.URL_LOGIN. Success is judged only by whether the
     * returned HTML contains the username. On failure it returns a fixed Vietnamese
     * wrong-username-or-password message; on success it returns null. An empty username is
     * contained in any string, so it yields null.
     */
    @Override
    public String login(Context context, String username, String password) throws Exception {
        Map<String, Object> parameters = new HashMap<String, Object>();
        parameters.put("username", username);
        parameters.put("password", password);
        parameters.put("login", "Đăng nhập");
        String html = HttpUtils.post(context, Contant.URL_LOGIN, null, parameters);
        return !html.contains(username) ? "Bạn đã khai báo sai tên truy cập hoặc mật khẩu." : null;
    }

    /**
     * Only the lyric is filled: the inner HTML of the first "p.genmed" inside "#fulllyric". Other
     * fields of the result stay unset.
     */
    @Override
    public MusicInformationParcelable getMusicInformationParcelable(Context context, String link) throws Exception {
        Element genmed = getDocument(link).getElementById("fulllyric").select("p.genmed").get(0);
        MusicInformationParcelable result = new MusicInformationParcelable();
        result.setFulllyric(genmed.html());
        return result;
    }

    /**
     * Fetches through Jsoup.connect rather than getDocument and returns the whole inner HTML of
     * "#fulllyric". A page without that id gives null, and the call throws a NullPointerException.
     */
    @Override
    public String getMusicInformationHTML(Context context, String link) throws Exception {
        Log.i(TAG, "getMusicInformationHTML:" + link);
        Element fulllyric = Jsoup.connect(link).get().getElementById("fulllyric");
        return fulllyric.html();
    }

    /**
     * Keys are fragment class simple names, so each album fragment can find its own list. The
     * "#playlist" anchors give the album's tracks.
     */
    @Override
    public Map<String, ArrayList<MusicParcelable>> getAlbumDetails(Context context, String link) throws Exception {
        Map<String, ArrayList<MusicParcelable>> result = new HashMap<String, ArrayList<MusicParcelable>>();
        Document document = getDocument(link);

        Elements tags = document.getElementById("playlist").select("a.musictitle");
        result.put(AlbumPlaylistFragment.class.getSimpleName(), parseAlbumPlaylist(tags));

        // The three "table.tbtable" tables are read by position: first same singer, second
        // related, third same music type. A page with fewer than three throws
        // IndexOutOfBoundsException.
        Elements tables = document
                .select("html body div.mu-wrapper div.mu-main div.m-left div.left-cm div.hotman div.pad div.h-main div.page-dsms div.bod table")
                .get(0).select("table.tbtable");
        result.put(SameSingerPlaylistFragment.class.getSimpleName(), parseAlbumOtherPlaylist(tables.get(0).select(
                "a.musictitle")));
        result.put(RelativedPlaylisFragment.class.getSimpleName(), parseAlbumOtherPlaylist(tables.get(1).select(
                "a.musictitle")));
        result.put(SameMusicTypePlaylistFragment.class.getSimpleName(), parseAlbumOtherPlaylist(tables.get(2).select(
                "a.musictitle")));
        return result;
    }

    /**
     * Used for the side tables, where the singer is the text of the element right after each title
     * anchor.
     */
    private ArrayList<MusicParcelable> parseAlbumOtherPlaylist(Elements elements) {
        ArrayList<MusicParcelable> playlist = new ArrayList<MusicParcelable>();
        for (int i = 0; i < elements.size(); i++) {
            Element a = elements.get(i);
            MusicParcelable music = new MusicParcelable();
            music.setId(i);
            music.setTitle(a.text());
            music.setLink(a.attr("href"));
            music.setSinger(a.nextElementSibling().text());
            playlist.add(music);
        }
        return playlist;
    }

    /**
     * Used for the album's own playlist, where the singer is the raw, untrimmed text node right
     * after each title anchor.
     */
    private ArrayList<MusicParcelable> parseAlbumPlaylist(Elements elements) {
        ArrayList<MusicParcelable> playlist = new ArrayList<MusicParcelable>();
        for (int i = 0; i < elements.size(); i++) {
            Element a = elements.get(i);
            MusicParcelable music = new MusicParcelable();
            music.setId(i);
            music.setTitle(a.text());
            music.setLink(a.attr("href"));
            music.setSinger(a.nextSibling().toString());
            playlist.add(music);
        }
        return playlist;
    }

    /**
     * Reads the stream directly and always decodes it as UTF-8, whatever the server declares. The
     * base URI only affects absolute-URL lookups; attr("href") still returns the raw value.
     */
    private Document getDocument(String url) throws MalformedURLException, IOException {
        Log.i(TAG, "URL:" + url);
        return Jsoup.parse(new URL(url).openStream(), "UTF-8", "http://chiasenhac.com");
    }

    /**
     * Parses a prebuilt search-result URL. Row 0 is the header and is skipped. Results whose link
     * contains "video" are dropped. No ids are set on the returned items.
     */
    @Override
    public ArrayList<MusicParcelable> search(Context context, String url) throws Exception {
        Log.i(TAG, url);
        ArrayList<MusicParcelable> result = new ArrayList<MusicParcelable>();
        Elements trs = Jsoup.connect(url).get().select(".page-dsms .tbtable").first().getElementsByTag("tr");
        for (int i = 1; i < trs.size(); i++) {
            MusicParcelable audio = new MusicParcelable();
            Element tr = trs.get(i);
            Element tenbh = tr.select(".tenbh").first();
            // The link comes from the first child of the ".tenbh" cell's first child. The title is
            // that first child's text, and the singer is the second child's own text.
            String link = tenbh.child(0).child(0).attr("href");
            if (!link.contains("video")) {
                audio.setTitle(tenbh.child(0).text());
                audio.setLink(link);
                audio.setSinger(tenbh.child(1).ownText());
                audio.setQuality(tr.select(".gen").first().text());
                result.add(audio);
            }
        }
        return result;
    }

    /**
     * Builds the URL with SearchUtils from the search options and page number. It then parses the
     * result table exactly as the single-URL search does.
     */
    @Override
    public ArrayList<MusicParcelable> search(Context context, String keyword, String searchIn, String searchType,
            String fileType, int page) throws Exception {
        String url = SearchUtils.buildURL(keyword, searchIn, searchType, fileType, page);
        Log.i(TAG, url);
        ArrayList<MusicParcelable> result = new ArrayList<MusicParcelable>();
        Elements trs = Jsoup.connect(url).get().select(".page-dsms .tbtable").first().getElementsByTag("tr");
        for (int i = 1; i < trs.size(); i++) {
            MusicParcelable audio = new MusicParcelable();
            Element tr = trs.get(i);
            Element tenbh = tr.select(".tenbh").first();
            String link = tenbh.child(0).child(0).attr("href");
            if (!link.contains("video")) {
                audio.setTitle(tenbh.child(0).text());
                audio.setLink(link);
                audio.setSinger(tenbh.child(1).ownText());
                audio.setQuality(tr.select(".gen").first().text());
                result.add(audio);
            }
        }
        return result;
    }

    @Override
    public ArrayList<MediaCategory> getVideoClips(Context context, String originalLink) throws Exception {
        throw new UnsupportedOperationException();
    }

    /**
     * Rows alternate: row i holds covers and row i+1 holds the matching titles and details, paired
     * by column index j. An odd number of rows makes trs.get(i + 1) throw on the last pass.
     */
    @Override
    public ArrayList<AlbumParcelable> searchAlbum(Context context, String url) throws Exception {
        Elements trs = getDocument(url)
                .select("html body div.mu-wrapper div.mu-main div.m-left div.left-cm div.hotman div.pad div.h-main div.page-dsms div.bod table.tbtable tbody tr");
        ArrayList<AlbumParcelable> result = new ArrayList<AlbumParcelable>();
        AlbumParcelable album;
        Element titleLink;
        Elements coverCells, detailCells;
        String[] titles;
        // Rows come in pairs: covers first, then titles and details.
        for (int i = 0; i < trs.size(); i += 2) {
            coverCells = trs.get(i).children();
            detailCells = trs.get(i + 1).children();
            for (int j = 0; j < coverCells.size(); j++) {
                album = new AlbumParcelable();
                // Ids run on across row pairs: with four columns per pair, the first pair gets 0
                // to 3 and the next starts at 4.
                album.setId(result.size());
                try {
                    album.setCoverLink(coverCells.get(j).select("img").first().attr("src"));
                    titleLink = detailCells.get(j).select("a.musictitle").first();
                    // The title attribute is split on '-' into album name and singer. When it has
                    // no '-', the inner catch leaves the singer unset.
                    titles = titleLink.attr("title").split("-");
                    album.setLink(titleLink.attr("href"));
                    album.setName(titles[0].trim());
                    try {
                        album.setSinger(titles[1].trim());
                    } catch (Exception e) {
                        // no singer in the title
                    }
                    album.setQuality(detailCells.get(j).select("span span").first().text());
                } catch (Exception e) {
                    // keep the album with whatever could be read
                }
                result.add(album);
            }
        }
        return result;
    }
}
