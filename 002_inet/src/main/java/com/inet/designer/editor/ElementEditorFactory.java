/*
 * Picks an editor class for a report element from its numeric type and keeps one factory per
 * DesignView. Factories are cached in a synchronized WeakHashMap keyed by the view, and each
 * factory holds only a weak reference back to its view, so a cached entry does not keep the view
 * reachable. createEditorFor looks up or creates the factory through forAgent and then delegates
 * to createEditor, which builds the editor and calls refreshView on it before returning it.
 */
package com.inet.designer.editor;

import com.inet.report.Element;
import com.inet.report.Text;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Factory create ElementEditors for elements.
 */
public class ElementEditorFactory {

    /**
     * Cache on factory for agents
     */
    private static final Map<DesignView, ElementEditorFactory> factories =
            Collections.synchronizedMap(new WeakHashMap<DesignView, ElementEditorFactory>());

    /**
     * The agent this factory is associated with.
     */
    private Reference                                          agentRef;

    ElementEditorFactory(DesignView agent) {
        // Only a weak reference is held, because a strong reference from the map's value would
        // keep the WeakHashMap key reachable and its entry would never be cleared.
        this.agentRef = new WeakReference<DesignView>(agent);
    }

    public DesignView getAgent() {
        // Returns null once the view has been garbage collected, and editors created after that
        // receive a null agent.
        return (DesignView)agentRef.get();
    }

    DesignElement createEditor(Band band, Element element) {
        // A null element yields a null editor.
        if (element == null) {
            return null;
        }
        DesignElement elementEditor;
            // Types without a case fall through to the generic ElementEditor. Both 46 and 48 map
            // to PictureElementEditor, and 35 is the only case that casts the element, to Text.
            switch (element.getType()) {
                case 37:
                    elementEditor = new LineEditor(band, element, getAgent());
                    break;
                case 38:
                    elementEditor = new BoxPart(band, element, getAgent());
                    break;
                case 35:
                    elementEditor = new TextElementEditor(band, (Text)element, getAgent());
                    break;
                case 36:
                    elementEditor = new FieldTextEditor(band, element, getAgent());
                    break;
                case 46:
                    elementEditor = new PictureElementEditor(band, element, getAgent());
                    break;
                case 48:
                    elementEditor = new PictureElementEditor(band, element, getAgent());
                    break;
                case 42:
                    elementEditor = new ChartPart(band, element, getAgent());
                    break;
                case 68:
                    elementEditor = new JavaBeanEditor(band, element, getAgent());
                    break;
                case 39:
                    elementEditor = new SubreportElement(band, element, getAgent());
                    break;
                case 49:
                    elementEditor = new CrossTabEditPart(band, element, getAgent());
                    break;
                case 70:
                    elementEditor = new SignatureElement(band, element, getAgent());
                    break;
                case 72:
                    elementEditor = new SortIndicatorEditor(band, element, getAgent());
                    break;
                case 71:
                    elementEditor = new FormFieldEditor(band, element, getAgent());
                    break;
                default:
                    elementEditor = new ElementEditor(band, element, getAgent());
                    break;
            }
            // Each new editor has refreshView called once before it is returned.
            elementEditor.refreshView();
        return elementEditor;
    }

    /**
     * Get an ElementEditorFactory for a specific agent
     * 
     * @param agent agent context
     * @return factory
     */
    public final static ElementEditorFactory forAgent(DesignView agent) {
        // Lookup uses the view's equals and hashCode as WeakHashMap does. A missing entry is
        // created and stored, so later calls for the same view return the same factory.
        ElementEditorFactory factory = factories.get(agent);
        if (factory == null) {
            factory = new ElementEditorFactory(agent);
            factories.put(agent, factory);
        }
        return factory;
    }

    /**
     * 
     * Get an ElementEditor for a specific agent and Element
     * 
     * @param band parent band
     * @param agent agent context
     * @param element the element to edit
     * @return editor for agent
     */
    public final static DesignElement createEditorFor(Band band, DesignView agent, Element element) {
        // Combines the per-view lookup with the type dispatch. With a null element this returns
        // null, but a factory for the view is still created if none exists.
        return forAgent(agent).createEditor(band, element);
    }

}
