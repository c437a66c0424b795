/* Stand-in for the host's category folder of a connection's navigator. */
package oracle.dbtools.raptor.navigator.impl;

import java.net.URL;

import oracle.dbtools.raptor.navigator.db.model.CategoryInstance;
import oracle.ide.model.Node;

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
    public boolean mayHaveChildren() {
        return true;
    }
}
