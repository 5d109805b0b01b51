/*
 * Reads the ad_config element of a bootstrap XML response and copies its autoload flags and VAST
 * cache settings into a ResponseBuilder. compileExpressions must run before parse, because parse
 * evaluates the expression that compileExpressions stores and uses the mXPath held by the base
 * class. parse walks the direct children of ad_config, hands auto_load to parseAutoLoad and each
 * cache child of vast to parseVastConfig. Both helpers write straight into the same builder, so a
 * repeated element can overwrite values set by an earlier one.
 */
package com.peltabex.mediation.api.parser.components;

import android.support.annotation.NonNull;

import com.peltabex.mediation.api.ResponseBuilder;
import com.peltabex.mediation.api.parser.ResponseParser;
import com.peltabex.mediation.caching.VastCacheConfig;
import com.peltabex.mediation.log.FuseLog;

import java.util.HashMap;

import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathExpressionException;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class AdConfigParser extends ResponseParser.Component {
    private static final String TAG = "ResponseParser.Component." + AdConfigParser.class.getSimpleName();

    /**
     * Set only by compileExpressions, so it is null until that runs and parse would throw a
     * NullPointerException if called first.
     */
    private XPathExpression xPathExpression;

    public AdConfigParser(@NonNull XPath xPath) {
        super(xPath);
    }

    /**
     * Each flag is set only when its key is present: "1" gives true, any other text such as "0" or
     * "true" gives false, and a missing key leaves the builder untouched.
     */
    private void parseAutoLoad(Node autoLoadNode, ResponseBuilder responseBuilder) {
        if (autoLoadNode != null) {
            HashMap<String, String> values = getChildValues(autoLoadNode);
            String value = values.get("on_start");
            if (value != null) {
                responseBuilder.setAutoloadOnStart(value.equals("1"));
            }
            value = values.get("on_ad_close");
            if (value != null) {
                responseBuilder.setAutoloadOnAdClose(value.equals("1"));
            }
        }
    }

    /**
     * Each setting starts as null and stays null unless its element appears, so VastCacheConfig
     * gets null for every absent one; for example <size>10</size><ttl_s>3600</ttl_s> yields size
     * 10, ttl_s 3600 and null for the other five.
     */
    private void parseVastConfig(Node vastCacheNode, ResponseBuilder responseBuilder) {
        if (vastCacheNode != null) {
            Integer cell_num_ads = null;
            Integer wifi_num_ads = null;
            Integer size = null;
            Integer ttl_s = null;
            Float disk_pressure = null;
            Long on_demand_protect_ms = null;
            Integer max_on_demand_per_zone = null;
            try {
                // A cache element with no children still reaches the constructor below with all
                // seven values null.
                if (vastCacheNode.hasChildNodes()) {
                    vastCacheNode.getChildNodes();
                    for (Node child = vastCacheNode.getFirstChild(); child != null; child = child
                            .getNextSibling()) {
                        if (child.getNodeType() == Node.ELEMENT_NODE) {
                            String tagName = child.getNodeName();
                            if (tagName.equals("num_ads")) {
                                // cell and wifi are matched by name only; other children,
                                // including text nodes, are ignored, and a repeated tag overwrites
                                // the earlier value.
                                for (Node num_adsChild = child.getFirstChild(); num_adsChild != null; num_adsChild = num_adsChild
                                        .getNextSibling()) {
                                    if (num_adsChild.getNodeName().equals("cell")) {
                                        cell_num_ads = Integer.parseInt(num_adsChild
                                                .getTextContent());
                                    } else if (num_adsChild.getNodeName().equals("wifi")) {
                                        wifi_num_ads = Integer.parseInt(num_adsChild
                                                .getTextContent());
                                    }
                                }
                            } else if (tagName.equals("size")) {
                                size = Integer.parseInt(child.getTextContent());
                            } else if (tagName.equals("ttl_s")) {
                                ttl_s = Integer.parseInt(child.getTextContent());
                            } else if (tagName.equals("disk_pressure")) {
                                disk_pressure = Float.parseFloat(child.getTextContent());
                            } else if (tagName.equals("on_demand_protect_ms")) {
                                on_demand_protect_ms = Long.parseLong(child.getTextContent());
                            } else if (tagName.equals("max_on_demand_per_zone")) {
                                max_on_demand_per_zone = Integer.parseInt(child.getTextContent());
                            }
                        }
                    }
                }
                // Reached only if every number parsed: text like "abc", or "1.5" for an integer
                // field, throws NumberFormatException and skips this call, so no cache config is
                // set at all.
                responseBuilder.setVastCacheConfig(new VastCacheConfig(cell_num_ads, wifi_num_ads,
                        size, ttl_s, disk_pressure, on_demand_protect_ms, max_on_demand_per_zone));
            } catch (NumberFormatException nfe) {
            }
        }
    }

    @Override
    protected void compileExpressions() throws XPathExpressionException {
        // Absolute path from the document root, so ad_config is found only directly under
        // /xml/bootstrap.
        xPathExpression = mXPath.compile("/xml/bootstrap/ad_config");
    }

    @Override
    public void parse(@NonNull Document document, @NonNull ResponseBuilder responseBuilder) {
        try {
            // NODE returns the first match, or null when the document has no ad_config, in which
            // case the builder is left unchanged.
            Node adConfig = (Node) xPathExpression.evaluate(document, XPathConstants.NODE);
            if (adConfig != null) {
                NodeList nodeList = adConfig.getChildNodes();
                for (int i = 0; i < nodeList.getLength(); i++) {
                    Node childNode = nodeList.item(i);
                    // Text and comment children report names like "#text", so only element names
                    // can match here.
                    if (childNode.getNodeName().equals("auto_load")) {
                        parseAutoLoad(childNode, responseBuilder);
                    } else if (childNode.getNodeName().equals("vast")) {
                        NodeList vastNodes = childNode.getChildNodes();
                        for (int j = 0; j < vastNodes.getLength(); j++) {
                            Node vastChildNode = vastNodes.item(j);
                            if (vastChildNode.getNodeName().equals("cache")) {
                                parseVastConfig(vastChildNode, responseBuilder);
                            }
                        }
                    }
                }
            }
        } catch (XPathExpressionException ex) {
            // Evaluation errors are logged and not rethrown.
            FuseLog.e(TAG, "Could not parse AdConfigParser", ex);
        }
    }

}
