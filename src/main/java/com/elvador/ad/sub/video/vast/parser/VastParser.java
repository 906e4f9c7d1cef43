/*
 * Fetches VAST XML through AdUtils.sendRequest, parses it with DOM and turns every Ad element that
 * has a MediaFile into a VASTModel carrying impressions, error urls, video size, skip offset,
 * tracking urls by event, video clicks and at most one icon and one companion. Ads without a media
 * file are dropped after their Error urls are fired through the tracker. Every lookup uses
 * getElementsByTagName, which searches all descendants, so "first" means first in document order
 * at any depth. Models build up in one list across parse calls on the same instance.
 */
package com.elvador.ad.sub.video.vast.parser;

import com.elvador.ad.sub.util.AdUtils;
import com.elvador.ad.sub.video.net.UrlTracker;
import com.elvador.ad.sub.video.vast.model.TRACKING_EVENTS_TYPE;
import com.elvador.ad.sub.video.vast.model.VASTCompanionAd;
import com.elvador.ad.sub.video.vast.model.VASTIcon;
import com.elvador.ad.sub.video.vast.model.VASTModel;
import com.elvador.ad.sub.video.vast.model.VideoClicks;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Fetches a VAST document and turns each of its inline ads into a VASTModel. parse returns 0, or
 * the VAST error code: 301 no document, 100 not XML, 403 no media file (its Error urls are fired).
 */
public class VastParser {
    private UrlTracker tracker;
    /**
     * Never cleared, so a second parse appends to the models of the first.
     */
    private List models = new ArrayList();

    public VastParser(UrlTracker tracker) {
        this.tracker = tracker;
    }

    public int parse(String url) {
        String xml = AdUtils.sendRequest(url, null);
        if (xml == null) {
            return 301;
        }
        NodeList ads;
        try {
            // Any exception while building the parser or parsing, including malformed XML, maps to
            // 100.
            ads = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(xml)))
                    .getElementsByTagName("Ad");
        } catch (Exception e) {
            return 100;
        }
        for (int i = 0; i < ads.getLength(); i++) {
            Element ad = (Element) ads.item(i);
            VASTModel model = new VASTModel();
            model.impressions = texts(ad, "Impression");
            model.errorUrl = texts(ad, "Error");
            Element media = first(ad, "MediaFile");
            // This ad's Error urls are fired and the loop moves on to the next ad.
            if (media == null) {
                tracker.fireUrls(model.errorUrl);
                continue;
            }
            // Only the first MediaFile in document order is used.
            model.setPickedMediaFileURL(media.getTextContent().trim());
            model.videoWidth = number(media.getAttribute("width"));
            model.videoHeight = number(media.getAttribute("height"));
            Element linear = first(ad, "Linear");
            // e.g. skipoffset "00:00:05" gives 5; an absent attribute reads as empty and gives 0.
            model.creative.skipoffset = seconds(linear.getAttribute("skipoffset"));
            NodeList trackings = linear.getElementsByTagName("Tracking");
            for (int j = 0; j < trackings.getLength(); j++) {
                Element tracking = (Element) trackings.item(j);
                try {
                    // valueOf needs the exact constant name, so events outside the enum throw and
                    // are only logged.
                    TRACKING_EVENTS_TYPE event = TRACKING_EVENTS_TYPE.valueOf(tracking.getAttribute("event"));
                    // Lists are created on first use; repeated events append, so two start urls
                    // are both kept.
                    if (!model.creative.trackings.containsKey(event)) {
                        model.creative.trackings.put(event, new ArrayList());
                    }
                    model.creative.trackings.get(event).add(tracking.getTextContent().trim());
                } catch (IllegalArgumentException e) {
                    AdUtils.logInfo("unknown tracking event " + tracking.getAttribute("event"));
                }
            }
            clicks(model.creative.videoClicks, first(linear, "VideoClicks"), "ClickThrough", "ClickTracking");
            // Only the first Icon is kept; with none, vastIcons stays null.
            Element icon = first(linear, "Icon");
            if (icon != null) {
                VASTIcon vastIcon = new VASTIcon();
                resource(vastIcon, icon);
                vastIcon.xPosition = icon.getAttribute("xPosition");
                vastIcon.yPosition = icon.getAttribute("yPosition");
                clicks(vastIcon.clicks, first(icon, "IconClicks"), "IconClickThrough", "IconClickTracking");
                model.creative.vastIcons = new ArrayList();
                model.creative.vastIcons.add(vastIcon);
            }
            // Looked up from the ad, not from the linear element.
            Element companion = first(ad, "Companion");
            if (companion != null) {
                VASTCompanionAd companionAd = new VASTCompanionAd();
                resource(companionAd, companion);
                clicks(companionAd.clicks, companion, "CompanionClickThrough", "CompanionClickTracking");
                // Every Tracking url under the companion, whatever its event, is kept.
                companionAd.clicks.trackingEvent = texts(companion, "Tracking");
                model.creative.vastCompanionAds.add(companionAd);
            }
            models.add(model);
        }
        // 403 also when the document has no Ad at all; ads from earlier parse calls count toward
        // the non-empty check.
        return models.isEmpty() ? 403 : 0;
    }

    public List getModels() {
        return models;
    }

    /**
     * Shared by icons and companions, since VASTIcon extends VASTCompanionAd; an absent resource
     * stays null.
     */
    private static void resource(VASTCompanionAd ad, Element element) {
        ad.width = number(element.getAttribute("width"));
        ad.height = number(element.getAttribute("height"));
        ad.htmlValue = text(element, "HTMLResource");
        ad.iFrameValue = text(element, "IFrameResource");
        ad.staticValue = text(element, "StaticResource");
    }

    private static void clicks(VideoClicks clicks, Element element, String through, String tracking) {
        // With no element, the empty lists and null click-through of VideoClicks stay.
        if (element != null) {
            clicks.clickThrough = text(element, through);
            clicks.clickTracking = texts(element, tracking);
        }
    }

    private static Element first(Element parent, String tag) {
        NodeList list = parent.getElementsByTagName(tag);
        return list.getLength() == 0 ? null : (Element) list.item(0);
    }

    private static String text(Element parent, String tag) {
        Element element = first(parent, tag);
        return element == null ? null : element.getTextContent().trim();
    }

    private static List texts(Element parent, String tag) {
        List list = new ArrayList();
        NodeList nodes = parent.getElementsByTagName(tag);
        for (int i = 0; i < nodes.getLength(); i++) {
            list.add(nodes.item(i).getTextContent().trim());
        }
        return list;
    }

    private static int number(String value) {
        // Empty, as getAttribute returns for an absent attribute, gives 0; otherwise a decimal
        // parse.
        return value.isEmpty() ? 0 : Integer.parseInt(value);
    }

    // "HH:MM:SS" (milliseconds dropped) to seconds; empty means the ad can't be skipped.
    private static int seconds(String time) {
        int total = 0;
        // The fraction after the dot is dropped, e.g. "00:01:30.500" gives 0, then 1, then 1*60+30
        // = 90.
        for (String part : time.isEmpty() ? new String[0] : time.split("\\.")[0].split(":")) {
            total = total * 60 + Integer.parseInt(part);
        }
        return total;
    }
}
