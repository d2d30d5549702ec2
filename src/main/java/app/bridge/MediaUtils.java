/*
 * Exposes static helpers for the app's bridge layer. Three of them query YouTube through the
 * NewPipe YoutubeService and return compact JSON or an id: stream descriptors for a video,
 * trailer-like uploads of a channel, and the first video of a search. Each of those three calls
 * initialize first, so the HttpFetcher, localization and country are stored once. The rest are
 * self-contained parsing helpers: extractBalancedCode cuts a bracket-balanced span out of script
 * source using a tokenizer and two bracket stacks, skipToChunk and isWavFile read RIFF/WAV chunk
 * headers, emitRange and emitChunk turn a Subtitle into timed cue pieces, and parseHtml drives a
 * tree builder to a jsoup Document. lenientFormat fills %s placeholders, initRotationBuilder
 * caches reflective handles in static fields, and sneakyThrow lets extractBalancedCode rethrow
 * checked exceptions without declaring them.
 */
package app.bridge;

import U0.p1_2;

import app.errors.AppException;
import app.errors.ClientException;
import app.errors.ParserException;

import androidx.media3.common.C;
import androidx.media3.common.util.Consumer;
import androidx.media3.common.util.Log;
import androidx.media3.common.util.ParsableByteArray;
import androidx.media3.extractor.ExtractorInput;
import androidx.media3.extractor.WavUtil;
import androidx.media3.extractor.text.CuesWithTiming;
import androidx.media3.extractor.text.Subtitle;
import androidx.media3.extractor.text.SubtitleParser;

import java.io.IOException;
import java.io.StringReader;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.time.ZoneOffset;
import java.util.Collections;
import java.util.List;
import java.util.Stack;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.nodes.Document;
import org.mozilla.javascript.Kit;
import org.schabi.newpipe.extractor.services.youtube.YoutubeService;

public abstract class MediaUtils {
    /**
     * Set to true only inside the synchronized initialize, after the three static settings are
     * written; later calls then skip setup.
     */
    public static boolean initialized = false;
    public static Boolean supported;
    /**
     * These three reflective handles are filled together by initRotationBuilder, which repeats the
     * lookup while any of them is still null.
     */
    public static Constructor rotationBuilderConstructor;
    public static Method setRotationDegreesMethod;
    public static Method buildMethod;
    /**
     * Sent along as the "ua" value of every stream entry built by getStreamsJson.
     */
    private static final String USER_AGENT = "Mozilla/5.0 (Windows NT 10.0; Win64; x64; rv:128.0) Gecko/20100101 Firefox/128.0";

    /**
     * Returns a JSON array of zero to three entries in the fixed order merge, prog, hls, each
     * tagged by "t" and carrying a URL "u" and user agent "ua"; the merge entry also carries a
     * separate audio URL "a". An entry appears only when its source was found, so a video with no
     * matching streams yields an empty array.
     */
    public static JSONArray getStreamsJson(String videoId) throws AppException, IOException, JSONException {
        initialize();
        X0.r_2 service = X0.n_2.a;
        String url = A.K_2.j("https://www.youtube.com/watch?v=", videoId);
        A1.a_2.c("getInfo({service},{url})", service, url);
        x1.j_2 extractor = service.getStreamExtractor(url);
        A1.a_2.c("getInfo({extractor})", extractor);
        // The page is fetched before info is built from the extractor by the three static calls
        // below.
        extractor.fetchPage();
        x1.k_2 info;
        try {
            info = x1.k_2.b(extractor);
            x1.k_2.e(info, extractor);
            x1.k_2.d(info, extractor);
        } catch (AppException e) {
            String errorMessage = extractor.getErrorMessage();
            // If A1.k_2.h accepts the extractor's message, the original exception is rethrown.
            // Otherwise it is wrapped in ClientException with that message.
            if (A1.k_2.h(errorMessage)) {
                throw e;
            }
            throw new ClientException(errorMessage, e);
        }

        JSONArray streamsArray = new JSONArray();

        x1.r_2 bestVideoOnly = null; // has video but NO audio
        x1.r_2 bestMuxed = null;     // has video AND audio

        // Find the best streams available in NewPipe
        for (x1.r_2 stream : (List<x1.r_2>) info.r) {
            // Only entries with format MPEG_4, n at most 1080 and flag j set qualify, and the
            // strict > keeps the first entry among equal n values; for example n values 720, 1080
            // and 1440 pick the 1080 one.
            if (stream.h == X0.j_2.MPEG_4 && stream.n <= 1080 && stream.j) {
                if (bestVideoOnly == null || stream.n > bestVideoOnly.n) {
                    bestVideoOnly = stream;
                }
            }
        }

        x1.b_2 bestAudio = null;
        for (x1.b_2 stream : (List<x1.b_2>) info.q) {
            // Same scan over info.q: format M4A with j set, the largest l wins, and the first one
            // is kept on ties.
            if (stream.h == X0.j_2.M4A && stream.j) {
                if (bestAudio == null || stream.l > bestAudio.l) {
                    bestAudio = stream;
                }
            }
        }

        // No format or n limit here: any entry of info.p with j set qualifies, and the highest n
        // wins.
        for (x1.r_2 stream : (List<x1.r_2>) info.p) {
            if (stream.j) {
                if (bestMuxed == null || stream.n > bestMuxed.n) {
                    bestMuxed = stream;
                }
            }
        }

        // The merge entry needs both a video-only pick and an audio pick; with either missing it
        // is left out, while the other entries can still be added.
        if (bestVideoOnly != null && bestAudio != null) {
            streamsArray.put(new JSONObject()
                .put("t", "merge")
                .put("u", bestVideoOnly.i)
                .put("a", bestAudio.i)
                .put("ua", USER_AGENT));
        }

        if (bestMuxed != null) {
            streamsArray.put(new JSONObject()
                .put("t", "prog")
                .put("u", bestMuxed.i)
                .put("ua", USER_AGENT));
        }

        // An HLS entry is added whenever info.t is a non-empty string, independent of the stream
        // picks.
        if (info.t != null && !info.t.isEmpty()) {
            streamsArray.put(new JSONObject()
                .put("t", "hls")
                .put("u", info.t)
                .put("ua", USER_AGENT));
        }

        return streamsArray;
    }

    /**
     * Returns a JSON array string of uploads from the channel's videos tab whose titles look like
     * trailers or teasers, each with "id", title "t", image URL "img" and date "d" in epoch
     * milliseconds. The channel's metadata getters are called only so that their failures reach
     * channelInfo.a; of their results, only the tab list is kept.
     */
    public static String getChannelTrailersJson(String channelId) throws AppException, IOException, JSONException {
        initialize();
        
        // The channel URL is built by plain concatenation, so channelId is inserted exactly as
        // given.
        Y0.a_2 extractor = X0.n_2.a.getChannelExtractor("https://www.youtube.com/channel/" + channelId);
        extractor.fetchPage();
        int serviceId = extractor.getServiceId();
        String id = extractor.getId();
        String url = extractor.getUrl();
        String originalUrl = extractor.getOriginalUrl();
        String name = extractor.getName();
        Y0.b_2 channelInfo = new Y0.b_2(serviceId, id, url, originalUrl, name);
        // Starts empty, so if getTabs throws, the tab loop below does nothing and "[]" is
        // returned.
        channelInfo.n = Collections.emptyList();
        try {
            // Results of these getters are discarded; a failure in each one is handed to
            // channelInfo.a and the next getter still runs.
            extractor.getAvatars();
        } catch (Exception e) {
            channelInfo.a(e);
        }
        try {
            extractor.getBanners();
        } catch (Exception e) {
            channelInfo.a(e);
        }
        try {
            extractor.getFeedUrl();
        } catch (Exception e) {
            channelInfo.a(e);
        }
        try {
            extractor.getSubscriberCount();
        } catch (Exception e) {
            channelInfo.a(e);
        }
        try {
            extractor.getDescription();
        } catch (Exception e) {
            channelInfo.a(e);
        }
        try {
            extractor.getParentChannelName();
        } catch (Exception e) {
            channelInfo.a(e);
        }
        try {
            extractor.getParentChannelUrl();
        } catch (Exception e) {
            channelInfo.a(e);
        }
        try {
            extractor.getParentChannelAvatars();
        } catch (Exception e) {
            channelInfo.a(e);
        }
        try {
            extractor.isVerified();
        } catch (Exception e) {
            channelInfo.a(e);
        }
        try {
            channelInfo.n = extractor.getTabs();
        } catch (Exception e) {
            channelInfo.a(e);
        }
        try {
            extractor.getTags();
        } catch (Exception e) {
            channelInfo.a(e);
        }

        JSONArray trailersArray = new JSONArray();

        // Only the first tab whose k list holds the element "videos" is fetched; the break below
        // ends the loop after it, so later matching tabs are ignored.
        for (f1.c_2 tabLink : (List<f1.c_2>) channelInfo.n) {
            if (tabLink.k.contains("videos")) {
                Z0.a_2 tabExtractor = X0.n_2.a.getChannelTabExtractor(tabLink);
                tabExtractor.fetchPage();
                int tabServiceId = tabExtractor.getServiceId();
                f1.c_2 tabLinkHandler = tabExtractor.getLinkHandler();
                // The first element of the handler's k list is passed as the third constructor
                // argument.
                X0.c_2 tabInfo = new Z0.b_2(tabServiceId, tabLinkHandler, (String) tabLinkHandler.k.get(0));
                try {
                    tabInfo.k = tabExtractor.getOriginalUrl();
                } catch (Exception e) {
                    tabInfo.a(e);
                }
                X0.g_2 videosPage;
                try {
                    videosPage = tabExtractor.getInitialPage();
                    tabInfo.m.addAll(videosPage.b);
                } catch (Exception e) {
                    tabInfo.a(e);
                    // If the initial page can't be loaded, the error goes to tabInfo and X0.g_2.c
                    // takes the page's place, so the item loop below still runs instead of the
                    // method throwing.
                    videosPage = X0.g_2.c;
                }

                for (X0.d_2 item : (List<X0.d_2>) videosPage.a) {
                    if (item instanceof x1.l_2) {
                        x1.l_2 video = (x1.l_2) item;
                        String title = video.k;
                        
                        // Items other than x1.l_2, items with a null title and items with u set
                        // are skipped.
                        if (title != null && !video.u) {
                            // Both patterns match whole words, case-insensitively, anywhere in the
                            // title, and (?s) lets them span line breaks. For example, "Official
                            // Trailer 2" passes, "Trailer Reaction" is excluded by the second
                            // pattern, and "Trailers" fails because no word boundary follows
                            // "trailer".
                            if (title.matches("(?is).*\\b(trailer|teaser)\\b.*") &&
                                !title.matches("(?is).*\\b(reaction|breakdown|explained|recap|review|featurette)\\b.*")) {
                                // The date in video.p.h is read as UTC; when video.p is null the
                                // entry gets 0.
                                long timestamp = (video.p != null) ? video.p.h.atOffset(ZoneOffset.UTC).toInstant().toEpochMilli() : 0;
                                
                                // The id is the v query value cut from the item URL, so
                                // ".../watch?v=abc&t=5" gives "abc", and a URL without v= is kept
                                // whole. The image is the h of the last element of video.l, or ""
                                // when that list is empty.
                                trailersArray.put(new JSONObject()
                                    .put("id", video.j.replaceAll(".*[?&]v=([^&]+).*", "$1"))
                                    .put("t", title)
                                    .put("img", video.l.isEmpty() ? "" : ((X0.b_2) video.l.get(video.l.size() - 1)).h)
                                    .put("d", timestamp)
                                );
                            }
                        }
                    }
                }
                break;
            }
        }
        return trailersArray.toString();
    }

    /**
     * Returns the id of the first search result that is an x1.l_2 with u unset, or "" when the
     * first page has none or fails to load. The search is limited to the "videos" filter, with an
     * empty sort filter.
     */
    public static String searchFirstVideoId(String query) throws AppException, IOException {
        initialize();
        
        YoutubeService ytService = X0.n_2.a;
        i1.a_2 extractor = ytService.getSearchExtractor(ytService.getSearchQHFactory()
                .fromQuery(query, Collections.singletonList("videos"), ""));
        extractor.fetchPage();
        int serviceId = extractor.getServiceId();
        f1.g_2 linkHandler = extractor.getLinkHandler();
        extractor.getSearchString();
        X0.c_2 searchInfo = new Z0.b_2(serviceId, linkHandler, "Search");
        try {
            searchInfo.k = extractor.getOriginalUrl();
        } catch (Exception e) {
            searchInfo.a(e);
        }
        try {
            extractor.getSearchSuggestion();
        } catch (Exception e) {
            searchInfo.a(e);
        }
        try {
            extractor.isCorrectedSearch();
        } catch (Exception e) {
            searchInfo.a(e);
        }
        try {
            extractor.getMetaInfo();
        } catch (Exception e) {
            searchInfo.a(e);
        }
        X0.g_2 initialPage;
        try {
            initialPage = extractor.getInitialPage();
            searchInfo.m.addAll(initialPage.b);
        } catch (Exception e) {
            searchInfo.a(e);
            // Loading failures are recorded on searchInfo and fall back to X0.g_2.c, so they don't
            // make the method throw.
            initialPage = X0.g_2.c;
        }
        for (X0.d_2 item : (List<X0.d_2>) initialPage.a) {
            if (item instanceof x1.l_2 && !((x1.l_2) item).u) {
                // Same v value extraction as in getChannelTrailersJson, so "...?v=abc&x=1" yields
                // "abc".
                return item.j.replaceAll(".*[?&]v=([^&]+).*", "$1");
            }
        }
        return "";
    }

    /**
     * Synchronized, so concurrent first callers run setup only once; each YouTube helper above
     * calls it before using X0.n_2.a.
     */
    public static synchronized void initialize() {
        if (!initialized) {
            // Runs only on a call that finds initialized false; the downloader, localization and
            // country are then stored in static fields of b_2.
            HttpFetcher downloader = new HttpFetcher();
            g1.c_2 localization = g1.c_2.j;
            g1.a_2 country = new g1.a_2("US");
            A1.a_2.c("Initializing with downloader={}, localization={}, country={}", downloader, localization, country);
            android.support.v4.media.session.b_2.a = downloader;
            android.support.v4.media.session.b_2.b = localization;
            android.support.v4.media.session.b_2.c = country;
            initialized = true;
        }
    }

    /**
     * Replaces each %s in template with the next argument in order and appends any leftover
     * arguments in square brackets, so ("x %s y %s", 1) gives "x 1 y %s" and ("x %s", 1, 2) gives
     * "x 1 [2]". Only the exact two-character sequence %s is a placeholder; other % sequences are
     * copied as they are.
     */
    public static String lenientFormat(String template, Object... args) {
        for (int i = 0; i < args.length; i++) {
            Object arg = args[i];
            // Each argument is turned into a String in place, so an array that the caller passes
            // explicitly is changed; null becomes the text "null".
            if (arg == null) {
                arg = "null";
            } else {
                try {
                    arg = arg.toString();
                } catch (Exception e) {
                    // A toString that throws doesn't stop formatting: the argument shows as
                    // "<ClassName@hexHash threw ExceptionClass>", and a warning with the exception
                    // is logged.
                    String rawString = arg.getClass().getName() + "@" + Integer.toHexString(System.identityHashCode(arg));
                    Logger.getLogger("com.google.common.base.Strings").log(Level.WARNING, "Exception during lenientFormat for " + rawString, e);
                    arg = "<" + rawString + " threw " + e.getClass().getName() + ">";
                }
            }
            args[i] = arg;
        }
        // The capacity allows 16 characters per argument; the builder grows if the text turns out
        // longer.
        StringBuilder builder = new StringBuilder(template.length() + (16 * args.length));
        int templateStart = 0;
        int i = 0;
        // Stops when all arguments are used or when no further %s exists; the rest of the template
        // is appended afterwards in both cases.
        while (i < args.length) {
            int placeholderStart = template.indexOf("%s", templateStart);
            if (placeholderStart == -1) {
                break;
            }
            builder.append(template, templateStart, placeholderStart);
            builder.append(args[i++]);
            // Moves past the two placeholder characters, so the next search starts after them.
            templateStart = placeholderStart + 2;
        }
        builder.append(template, templateStart, template.length());
        // Arguments left without a placeholder are listed as " [a, b]" after the template text.
        if (i < args.length) {
            builder.append(" [");
            builder.append(args[i++]);
            while (i < args.length) {
                builder.append(", ");
                builder.append(args[i++]);
            }
            builder.append(']');
        }
        return builder.toString();
    }

    /**
     * Returns the text after the first occurrence of startPattern, up to the end of the token at
     * which every bracket opened since has been closed again. Tokens come from B1.a_2 over the
     * remainder, openings and closings are tracked on two stacks of records, and recentTokens
     * keeps earlier tokens so that a slash can be told apart from a regular expression literal. A
     * missing start, an unmatched closing bracket, a malformed literal, or a type 2 token reached
     * before balance all raise ParserException, which reaches the caller unchecked.
     */
    public static String extractBalancedCode(String source, String startPattern) {
        try {
            int startIndex = source.indexOf(startPattern);
            if (startIndex < 0) {
                throw new ParserException("Start not found");
            }

            // Offsets from the tokenizer are relative to this remainder, which is why the result
            // is cut from remaining and not from source.
            String remaining = source.substring(startIndex + startPattern.length());
            B1.a_2 tokenizer = new B1.a_2(remaining);
            
            // Slots of memo are read below as earlier tokens, with memo[0] compared as the last
            // one; entries are added only through V.
            A0.B_2 recentTokens = new A0.B_2(1);
            
            // Each opening bracket pushes a record that its closing token pops, so what was
            // decided at the opening (block or not, function expression, condition) reaches the
            // closing token and the later regular expression checks.
            Stack<B1.b_2> braceStack = new Stack<>();
            Stack<B1.d_2> parenStack = new Stack<>();
            
            // Balance is tested only after a token of type 47 has cleared this flag, so tokens
            // before it can't end the scan while the stacks are still empty.
            boolean firstToken = true;
            
            while (true) {
                int tt;
                // Tokens of types 3 and 94 are passed over here and never recorded.
                do {
                    tt = tokenizer.c();
                } while (tt == 3 || tt == 94);
                
                A0.K_2[] memo = recentTokens.h;
                
                // A '/' or '/=' token may start a regular expression literal
                if (tt == 20 || tt == 62) {
                    boolean canBeRegExp;
                    
                    // With no earlier token, a slash is taken as the start of a regular expression
                    // literal.
                    A0.K_2 last = memo[0];
                    if (last != null) {
                        int lastType = last.a;
                        // Types in the first group clear keyword and fall through to the checks
                        // below; types in the second group keep it true.
                        boolean keyword = true;
                        switch (lastType) {
                            case 1:
                            case 2:
                            case 3:
                            case 5:
                            case 6:
                            case 7:
                            case 8:
                            case 9:
                            case 10:
                            case 11:
                            case 12:
                            case 13:
                            case 14:
                            case 15:
                            case 16:
                            case 17:
                            case 18:
                            case 19:
                            case 20:
                            case 21:
                            case 22:
                            case 23:
                            case 27:
                            case 28:
                            case 29:
                            case 34:
                            case 35:
                            case 36:
                            case 41:
                            case 42:
                            case 44:
                            case 45:
                            case 46:
                            case 47:
                            case 48:
                            case 49:
                            case 50:
                            case 51:
                            case 52:
                            case 53:
                            case 54:
                            case 55:
                            case 56:
                            case 57:
                            case 58:
                            case 59:
                            case 60:
                            case 61:
                            case 62:
                            case 63:
                            case 64:
                            case 65:
                            case 66:
                            case 67:
                            case 68:
                            case 69:
                            case 70:
                            case 71:
                            case 94:
                            case 95:
                            case 97:
                                keyword = false;
                                break;
                            case 4:
                            case 24:
                            case 25:
                            case 26:
                            case 30:
                            case 31:
                            case 32:
                            case 33:
                            case 37:
                            case 38:
                            case 39:
                            case 40:
                            case 43:
                            case 72:
                            case 73:
                            case 74:
                            case 75:
                            case 76:
                            case 77:
                            case 78:
                            case 79:
                            case 80:
                            case 81:
                            case 82:
                            case 83:
                            case 84:
                            case 85:
                            case 86:
                            case 87:
                            case 88:
                            case 89:
                            case 90:
                            case 91:
                            case 92:
                            case 93:
                            case 96:
                                break;
                            default:
                                throw null;
                        }
                        // For the second group, every type except 31 allows a regular expression
                        // literal.
                        if (keyword) {
                            canBeRegExp = lastType != 31;
                        } else if (lastType == 50 && last instanceof B1.e_2) {
                            canBeRegExp = ((B1.e_2) last).c.b;
                        } else if (lastType == 48 && last instanceof B1.c_2) {
                            B1.b_2 braceInfo = ((B1.c_2) last).c;
                            if (braceInfo.a) {
                                B1.d_2 parenInfo = braceInfo.b;
                                canBeRegExp = parenInfo == null || !parenInfo.a;
                            } else {
                                canBeRegExp = false;
                            }
                        } else {
                            // Any other previous type allows a literal when A.K_2.d accepts it,
                            // except type 46.
                            canBeRegExp = A.K_2.d(lastType) && lastType != 46;
                        }
                    } else {
                        canBeRegExp = true;
                    }
                    
                    // The whole span up to the closing slash and flags is consumed as one token of
                    // type 36, so brackets inside the literal, as in /[(]/, never touch the
                    // stacks.
                    if (canBeRegExp) {
                        int lastOffset = tokenizer.k;
                        tokenizer.c = 0;
                        
                        if (tt == 62) {
                            tokenizer.a('=');
                        } else if (tt != 20) {
                            Kit.codeBug();
                        } else {
                            // A slash directly followed by '*' is refused with the unterminated
                            // literal error.
                            int prevC = tokenizer.b(true, false);
                            tokenizer.i(prevC);
                            if (prevC == '*') {
                                tokenizer.l = tokenizer.j - 1;
                                throw new ParserException("msg.unterminated.re.lit");
                            }
                        }
                        
                        // Inside [...] a slash doesn't end the literal, so /[/]/ closes only at
                        // its last slash; a backslash takes the following character as part of the
                        // literal, and a line break or end of input (-1) before the closing slash
                        // fails.
                        boolean inCharClass = false;
                        int c;
                        while (true) {
                            c = tokenizer.b(true, false);
                            if (c == '/' && !inCharClass) {
                                break;
                            }
                            if (c == '\n' || c == -1) {
                                throw new ParserException("msg.unterminated.re.lit");
                            } else if (c == '\\') {
                                tokenizer.a(c);
                                c = tokenizer.b(true, false);
                                if (c == '\n' || c == -1) {
                                    throw new ParserException("msg.unterminated.re.lit");
                                }
                            } else if (c == '[') {
                                inCharClass = true;
                            } else if (c == ']') {
                                inCharClass = false;
                            }
                            tokenizer.a(c);
                        }
                        
                        // Trailing characters from "gimysu" are taken as flags, any number of them
                        // and in any order; repeats aren't rejected here.
                        while (true) {
                            c = tokenizer.b(true, true);
                            if ("gimysu".indexOf(c) == -1) {
                                break;
                            }
                            tokenizer.a(c);
                        }
                        
                        // Any other ASCII letter right after the flags, such as the x in /a/gx, is
                        // an invalid flag.
                        if (c > 'Z') {
                            if ('a' <= c && c <= 'z') {
                                throw new ParserException("msg.invalid.re.flag");
                            }
                        } else if ('A' <= c) {
                            throw new ParserException("msg.invalid.re.flag");
                        }
                        
                        tokenizer.j(c);
                        tokenizer.l = lastOffset + tokenizer.c + 2;
                        tt = 36;
                    }
                }
                
                // Offsets of the current token, captured before bracket handling records new
                // tokens; sourceEnd is where the returned text would end.
                int sourceStart = tokenizer.k;
                int sourceEnd = tokenizer.l;
                boolean pushStatement = true;
                
                if (A.K_2.d(tt)) {
                    // Bracket tokens are recorded with their stack record and under a type one
                    // above the case value: case 48 records 49, 49 records 50, 46 records 47 and
                    // 47 records 48. The regular expression checks above depend on the 50 and 48
                    // records.
                    switch (A0.F_2.c(tt)) {
                        case 48: {
                            // The paren counts as a function expression when a type 72 token lies
                            // one or two tokens back and the token before that is of type 4 or 78
                            // or is accepted by A.K_2.c.
                            boolean isFunctionExpression = false;
                            A0.K_2 functionToken = memo[0];
                            if (functionToken != null && functionToken.a == 72) {
                                A0.K_2 beforeFunction = memo[1];
                                if (beforeFunction != null) {
                                    int type = beforeFunction.a;
                                    isFunctionExpression = A.K_2.c(type) || type == 4 || type == 78;
                                }
                            } else {
                                functionToken = memo[1];
                                if (functionToken != null && functionToken.a == 72) {
                                    A0.K_2 beforeFunction = memo[2];
                                    if (beforeFunction != null) {
                                        int type = beforeFunction.a;
                                        isFunctionExpression = A.K_2.c(type) || type == 4 || type == 78;
                                    }
                                }
                            }
                            
                            A0.K_2 prev = memo[0];
                            int prevType = 0;
                            if (prev != null) {
                                prevType = prev.a;
                                if (prevType == 0) {
                                    throw null;
                                }
                            }
                            
                            // A paren right after a token of type 75, 82, 80 or 86 is marked as a
                            // condition.
                            boolean isCondition = (prevType == 75 || prevType == 82 || prevType == 80 || prevType == 86);
                            
                            B1.d_2 parenInfo = new B1.d_2(isFunctionExpression, isCondition);
                            parenStack.push(parenInfo);
                            recentTokens.V(new B1.e_2(49, tokenizer.g, parenInfo));
                            pushStatement = false;
                            break;
                        }
                        
                        case 49: {
                            if (parenStack.isEmpty()) {
                                // A closing paren with nothing open aborts the scan, with its
                                // start offset in the message.
                                throw new ParserException(A.K_2.h(sourceStart, "unmatched closing paren at "));
                            }
                            B1.d_2 parenInfo = parenStack.pop();
                            recentTokens.V(new B1.e_2(50, tokenizer.g, parenInfo));
                            pushStatement = false;
                            break;
                        }
                        
                        // With no previous token the brace is a block. After types 48, 46 or 77 it
                        // isn't; after 39, 3 or 95 it is one when the token before has a b
                        // different from tokenizer.g; after 65 it takes the enclosing brace's
                        // block flag; otherwise it is a block unless A.K_2.c accepts the previous
                        // type.
                        case 46: {
                            boolean isBlock = true;
                            A0.K_2 prev = memo[0];
                            if (prev != null) {
                                switch (A0.F_2.c(prev.a)) {
                                    case 48:
                                    case 46:
                                        isBlock = false;
                                        break;
                                    case 39:
                                    case 3:
                                    case 95:
                                        A0.K_2 beforePrev = memo[1];
                                        isBlock = beforePrev != null && beforePrev.b != tokenizer.g;
                                        break;
                                    case 65:
                                        isBlock = !braceStack.isEmpty() && braceStack.lastElement().a;
                                        break;
                                    case 77:
                                        isBlock = false;
                                        break;
                                    default:
                                        isBlock = !A.K_2.c(memo[0].a);
                                        break;
                                }
                            }
                            
                            // When the brace directly follows a closing paren record, that paren's
                            // record is stored with the brace, and the type 48 check above reads
                            // it later.
                            A0.K_2 prevToken = memo[0];
                            B1.d_2 prevParenInfo = null;
                            if (prevToken instanceof B1.e_2 && prevToken.a == 50) {
                                prevParenInfo = ((B1.e_2) prevToken).c;
                            }
                            B1.b_2 braceInfo = new B1.b_2(isBlock, prevParenInfo);
                            braceStack.push(braceInfo);
                            recentTokens.V(new B1.c_2(47, tokenizer.g, braceInfo));
                            pushStatement = false;
                            break;
                        }
                        
                        case 47: {
                            if (braceStack.isEmpty()) {
                                // A closing brace with no open brace aborts, with its start offset
                                // in the message.
                                throw new ParserException(A.K_2.h(sourceStart, "unmatched closing brace at "));
                            }
                            B1.b_2 braceInfo = braceStack.pop();
                            recentTokens.V(new B1.c_2(48, tokenizer.g, braceInfo));
                            pushStatement = false;
                            break;
                        }
                    }
                }
                
                // Other tokens are recorded plainly, so the next slash and bracket decisions can
                // see them.
                if (pushStatement && tt != 94) {
                    recentTokens.V(new A0.K_2(tt, tokenizer.g));
                }
                
                if (tt == 47) {
                    firstToken = false;
                } else {
                    if (!firstToken) {
                        // Cuts at the end of the current token as soon as both stacks are empty
                        // after the flag has been cleared.
                        boolean matched = braceStack.isEmpty() && parenStack.isEmpty();
                        
                        if (matched) {
                            return remaining.substring(0, sourceEnd);
                        }
                    }
                    
                    // A type 2 token reached before balance ends the scan with an error, so the
                    // loop can't run past it.
                    if (tt == 2) {
                        throw new ParserException("Could not find matching braces");
                    }
                }
            }
        } catch (Throwable t) {
            // Checked exceptions such as ParserException escape undeclared, so callers need a catch on the
            // concrete type if they want to handle them.
            throw sneakyThrow(t);
        }
    }

    /**
     * Looks up the builder class and its setRotationDegrees(float) and build() methods by
     * reflection and caches them in the static fields. A missing class or method raises the
     * declared exception; handles assigned before the failure stay set, and the next call retries
     * because at least one handle is still null.
     */
    public static void initRotationBuilder() throws ClassNotFoundException, NoSuchMethodException {
        if (rotationBuilderConstructor == null || setRotationDegreesMethod == null || buildMethod == null) {
            Class<?> builderClass = Class.forName("androidx.media3.effect.ScaleAndRotateTransformation$Builder");
            rotationBuilderConstructor = builderClass.getConstructor();
            setRotationDegreesMethod = builderClass.getMethod("setRotationDegrees", float.class);
            buildMethod = builderClass.getMethod("build");
        }
    }   

    /**
     * Advances the data source to the chunk with the given id, skipping as many bytes of
     * chunks as necessary.
     *
     * @param chunkHeaderId The chunk id to look for.
     * @param input The input stream to read data from.
     * @param scratch A {@link ParsableByteArray} that's used for reading the
     *     header.
     * @return the chunk header.
     * @throws IOException If reading data fails or a chunk is too large to skip.
     */
    public static ChunkHeader skipToChunk(int chunkHeaderId, ExtractorInput input, ParsableByteArray scratch)
            throws IOException {
        ChunkHeader chunkHeader = ChunkHeader.peek(input, scratch);
        // Loops until a header with chunkHeaderId is found; every other chunk is logged and
        // skipped whole.
        while (chunkHeader.id != chunkHeaderId) {
            Log.w("WavHeaderReader", "Ignoring unknown WAV chunk: " + chunkHeader.id);
            // Each skip covers the size field, 8 header bytes and one pad byte for odd sizes. For
            // example, size = 5 skips 5 + 8 + 1 = 14 bytes.
            long bytesToSkip = chunkHeader.size + 8;
            if (chunkHeader.size % 2L != 0L) {
                bytesToSkip++;
            }
            // skipFully takes an int, so larger skips are refused with a ParserException instead
            // of being cast to a negative length.
            if (bytesToSkip > Integer.MAX_VALUE) {
                throw androidx.media3.common.ParserException.createForUnsupportedContainerFeature("Chunk is too large (~2GB+) to skip; id: " + chunkHeader.id);
            }
            input.skipFully((int) bytesToSkip);
            chunkHeader = ChunkHeader.peek(input, scratch);
        }
        return chunkHeader;
    }

    /**
     * Returns whether the given input starts with a RIFF or RF64 header of form type WAVE.
     *
     * @param input The extractor input to traverse. The input's position should be the beginning of
     *     the file.
     * @return Whether the input is WAV.
     * @throws IOException If reading from the input fails.
     */
    public static boolean isWavFile(ExtractorInput input) throws IOException {
        // Eight bytes hold a chunk header, and the same buffer is reused for the 4-byte form type.
        ParsableByteArray scratch = new ParsableByteArray(8);

        // Attempt to read the RIFF chunk.
        ChunkHeader riffHeader = ChunkHeader.peek(input, scratch);

        if (riffHeader.id != WavUtil.RIFF_FOURCC && riffHeader.id != WavUtil.RF64_FOURCC) {
            return false;
        }

        // Check the format ("WAVE").
        input.peekFully(scratch.getData(), 0, 4, false);
        // The peek takes the 4 bytes right after the RIFF header, because each peek continues from
        // the previous peek position; the scratch position is reset so that readInt starts at the
        // bytes just written.
        scratch.setPosition(0);

        int formatHeader = scratch.readInt();
        if (formatHeader != WavUtil.WAVE_FOURCC) {
            Log.e(
                    "WavHeaderReader",
                    "Unsupported form type: " + formatHeader);
            return false;
        }

        return true;
    }

    /**
     * Passes the samples of the subtitle's chunks to the consumer from the options' start on and,
     * if the options' {@code outputAllCues} flag is set, also those before the start.
     */
    public static void emitRange(Subtitle subtitle, SubtitleParser.OutputOptions options, Consumer<CuesWithTiming> consumer) {
        boolean added = false;
        // With no start time set, emission starts at the first event; otherwise it starts at the
        // index that getNextEventTimeIndex returns for the start.
        int startIndex =
                options.startTimeUs == C.TIME_UNSET ? 0 : subtitle.getNextEventTimeIndex(options.startTimeUs);
        // -1 means no event lies after the start, so the index is set past the end and the main
        // loop emits nothing.
        if (startIndex == -1) {
            startIndex = subtitle.getEventTimeCount();
        } else if (startIndex > 0
                && subtitle.getEventTime(startIndex - 1) == options.startTimeUs) {
            // If the chunk before the found index starts exactly at options.startTimeUs, it is used instead,
            // so that chunk is emitted whole.
            startIndex--;
        }

        // Example with event times 0, 10, 20, 30 and start 10: the index found is 2, the check
        // above moves it to 1, and since 10 is not below 10, no partial piece is emitted.
        if (options.startTimeUs != C.TIME_UNSET) {
            List initialSamples = subtitle.getCues(options.startTimeUs);
            // A partial piece from options.startTimeUs to the next chunk start is emitted first, but only when
            // samples exist there and options.startTimeUs lies before that start.
            if (!initialSamples.isEmpty() && startIndex < subtitle.getEventTimeCount()) {
                long nextChunkStartUs = subtitle.getEventTime(
                        startIndex);
                if (options.startTimeUs < nextChunkStartUs) {
                    consumer.accept(new CuesWithTiming(
                            initialSamples,
                            options.startTimeUs,
                            nextChunkStartUs - options.startTimeUs));
                    added = true;
                }
            }
        }

        // emitChunk ends each chunk at the next event time, so the last index has no end; it
        // throws there when the subtitle has cues at that time.
        for (int i = startIndex; i < subtitle.getEventTimeCount(); i++) {
            emitChunk(subtitle, i, consumer);
        }

        // With outputAllCues set, the earlier chunks follow. For example, with chunk starts 0, 10, 20, 30,
        // options.startTimeUs = 15 and a start index of 2, the order is [15,20), chunks 2 onward, chunk 0,
        // then [10,15).
        if (options.outputAllCues) {
            // When added is set, the chunk holding the start was already split into two partial
            // pieces, so it is left out of this loop, and its index then gives the start of the
            // closing piece.
            int numChunksToInclude = startIndex;
            if (added) {
                numChunksToInclude--;
            }
            for (int i = 0; i < numChunksToInclude; i++) {
                emitChunk(subtitle, i, consumer);
            }
            // This closing piece covers the chunk containing options.startTimeUs up to options.startTimeUs, completing the
            // partial piece emitted first.
            if (added) {
                consumer.accept(
                        new CuesWithTiming(
                                subtitle.getCues(options.startTimeUs),
                                subtitle.getEventTime(numChunksToInclude),
                                options.startTimeUs - subtitle.getEventTime(numChunksToInclude)));
            }
        }
    }

    /**
     * Emits one chunk that runs from its event time to the next event time and carries the cues
     * active at its start.
     */
    public static void emitChunk(Subtitle subtitle, int chunkIndex, Consumer<CuesWithTiming> consumer) {
        long chunkStart = subtitle.getEventTime(chunkIndex);
        List sampleList = subtitle.getCues(chunkStart);
        // Chunks without cues produce nothing, even at the last index.
        if (sampleList.isEmpty()) {
            return;
        }
        if (chunkIndex == subtitle.getEventTimeCount() - 1) {
            throw new IllegalStateException();
        }
        // A zero or negative gap between two event times emits nothing; with times 10 and 20, the
        // chunk lasts 10.
        long chunkDuration = subtitle.getEventTime(chunkIndex + 1) - subtitle.getEventTime(chunkIndex);
        if (chunkDuration > 0L) {
            consumer.accept(new CuesWithTiming(sampleList, chunkStart, chunkDuration));
        }
    }

    /**
     * Feeds html through the U0.c_2 tree builder one token at a time until its m flag is set, then
     * returns its d field as the parsed Document.
     */
    public static Document parseHtml(String html) {
        U0.c_2 treeBuilder = new U0.c_2();
        
        treeBuilder.u(new StringReader(html), new U0.B_2(treeBuilder));

        while (!treeBuilder.m) {
            // When f.a is 7, each pass calls J while e is non-empty, or, once e is empty, calls Y
            // on d and sets m, which ends the loop; no new token is read on these passes.
            if (treeBuilder.f.a == 7) {
                if (treeBuilder.e.isEmpty()) {
                    treeBuilder.Y(treeBuilder.d, false);
                    treeBuilder.m = true; 
                } else {
                    treeBuilder.J();
                }
                continue;
            }
            
            U0.P_2 t;
            U0.S_2 tok = treeBuilder.c;
            
            // The next token comes from tok.p() in every branch. The switch only moves tok to
            // DataWhitespace first, when u is null, Z accepts tok.l, n has one of the listed
            // ordinals, tok is in Data and tok.e is null.
            if (treeBuilder.u != null || !treeBuilder.Z(tok.l)) {
                t = tok.p();
            } else {
                switch (treeBuilder.n.ordinal()) {
                    case 0:
                    case 1: 
                    case 2: 
                    case 3: 
                    case 4:
                    case 10:
                    case 15:
                    case 18:
                    case 19:
                        if (tok.d == p1_2.Data && tok.e == null) {
                            tok.q(p1_2.DataWhitespace);
                        }
                        t = tok.p();
                        break;
                    default:
                        t = tok.p();
                }
            }
            
            // The token is stored in f before M handles it, so the check at the top of the next
            // pass sees the latest token; t.g() then runs on it.
            treeBuilder.f = t;
            treeBuilder.M(t);
            t.g();
        }
        
        treeBuilder.f();
        return treeBuilder.d;
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The unchecked cast is erased at runtime, so the original throwable is rethrown
        // unchanged. T is inferred as RuntimeException at the call site, and the RuntimeException
        // return type lets callers write throw sneakyThrow(t) even though it never returns.
        throw (T) thrown;
    }
}
