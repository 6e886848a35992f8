// Stand-in for Apache Tika's MimeTypesFactory: its shrunk member a(URL) is not in the served Tika.
// It loads a Tika MIME-info XML file (<mime-info><mime-type type=".."><glob pattern=".."/>) from
// the URL into a map of each MIME type to its glob patterns.
package org.apache.tika.mime;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public final class MimeTypesFactory {
    private MimeTypesFactory() {
    }

    public static Map<String, List<String>> a(URL url) {
        try (InputStream stream = url.openStream()) {
            NodeList types = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(stream)
                    .getElementsByTagName("mime-type");
            Map<String, List<String>> result = new LinkedHashMap<>();
            for (int i = 0; i < types.getLength(); i++) {
                Element type = (Element) types.item(i);
                List<String> globs = new ArrayList<>();
                NodeList globNodes = type.getElementsByTagName("glob");
                for (int j = 0; j < globNodes.getLength(); j++) {
                    globs.add(((Element) globNodes.item(j)).getAttribute("pattern"));
                }
                result.put(type.getAttribute("type"), globs);
            }
            return result;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (Exception e) {
            throw new IllegalStateException("Invalid MIME types at " + url, e);
        }
    }
}
