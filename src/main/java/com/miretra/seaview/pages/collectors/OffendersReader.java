package com.miretra.seaview.pages.collectors;

import com.miretra.foundation.hiView.HiViewContext;
import com.miretra.foundation.hiView.HiViewObject;
import com.miretra.foundation.navigatable.OffenderItem;
import com.miretra.foundation.navigatable.OffenderMetric;
import com.miretra.foundation.xb.XbSettings;
import com.miretra.seaview.ItemPersister;
import com.miretra.seaview.ModelContext;
import com.miretra.seaview.ModelLoader;
import com.miretra.util.properties.PropertyException;
import com.miretra.util.properties.PropertyMap;
import com.miretra.util.xml.XMLPrinter;

import java.io.InputStream;
import java.util.List;
import java.util.Map;

import org.xml.sax.SAXException;

/**
 * Reads offender items back from XML. The write-side methods always throw, since writing goes
 * through XSOffendersWriter.
 */
public class OffendersReader extends ItemPersister
{

    /** Reads the offender items of the stream (see {@link ItemPersister#readList}). */
    public List<Object> read(InputStream is, ModelContext model, HiViewObject parent) throws SAXException
    {
        return readList(is, model, parent);
    }

    /**
     * Reads the offender items of a project's model, keyed by item: the items are found with the
     * project's language pack, and an item recorded for the whole model goes to the top node of
     * the project's main view when that view shows the given model.
     */
    public Map readMap(InputStream is, ModelLoader project, XbSettings model) throws SAXException
    {
        HiViewContext view = project.getRootView();
        HiViewObject top = view != null && view.settings == model ? view.getTopNode() : null;
        return readMap(is, project.getSettings().getLanguagePack(), top);
    }

    @Override
    public List getItems()
    {
        throw new IllegalStateException("items() cannot be called on " + "XSOffendersReader. Use XSOffendersWriter.");
    }

    @Override
    protected void writeItem(XMLPrinter out, HiViewObject item, PropertyMap pm)
    {
        throw new IllegalStateException("writeSpecifics() cannot be called on " + "XSOffendersReader. Use XSOffendersWriter.");
    }

    @Override
    public void startElement(String name, PropertyMap atts) throws PropertyException
    {
        // A "metric" element adds a metric, keyed by its name, to the item currently being read,
        // so it must appear inside an item. Other elements go to the parent parser.
        if ("metric".equals(name))
        {
            OffenderItem currOf = ((OffenderItem) currentItem);

            currOf.metrics
                    .put(atts.getString("name"),
                            new OffenderMetric(atts.getString("name"), atts.getString("value"),
                                    atts.getString("threshold")));
        }
        else
        {
            super.startElement(name, atts);
        }
    }

    @Override
    protected Object buildItem(Object obj, PropertyMap pm)
    {
        // Builds the item from the element attributes, passing 0 and -1 as the fallbacks for xs
        // and size.
        return new OffenderItem(obj, pm.getString("xs-name"), pm.getString("xs-type"), pm.getString("path"), pm
                .getString("sig"), pm.getInt("xs", 0), pm.getInt("size", -1));
    }

}
