/* Stand-in for the host's category folder of a connection's navigator: it holds the category's type folders. */
package oracle.dbtools.raptor.navigator.impl;

import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import oracle.dbtools.raptor.navigator.db.model.CategoryInstance;
import oracle.dbtools.raptor.navigator.db.model.DBFolderInstance;
import oracle.ide.model.Element;
import oracle.ide.model.Node;
import oracle.ide.net.URLFactory;

public class CategoryFolder extends Node {
    private final CategoryInstance m_category;

    public CategoryFolder(URL url, CategoryInstance category) {
        m_category = category;
        setURL(url);
    }

    public CategoryInstance getCategory() {
        return m_category;
    }

    @Override
    public String getShortLabel() {
        return m_category.getLabel();
    }

    @Override
    public boolean mayHaveChildren() {
        return true;
    }

    @Override
    public Iterator<Element> getChildren() {
        String path = getURL().getPath();
        String base = path.substring(0, path.lastIndexOf('/') + 1);
        List<Element> folders = new ArrayList<>();
        for (DBFolderInstance f : m_category.getFolders()) {
            URL url = URLFactory.replacePathPart(getURL(), base + URLEncoder.encode(f.getType(), StandardCharsets.UTF_8));
            folders.add(DatabaseNavigatorElementFactory.getTypeFolder(url, f));
        }
        return folders.iterator();
    }
}
