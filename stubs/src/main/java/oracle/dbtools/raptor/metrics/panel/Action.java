/*
 * Stand-in for the host metrics framework's action: a template object that a page's controls run. Implementers
 * override get() or call(NamedValues); each defaults to the other. As an event handler, a control's event runs it
 * with the event under the name "event" (onAction="$action" in the page).
 */
package oracle.dbtools.raptor.metrics.panel;

import java.util.function.Supplier;

import javafx.event.Event;
import javafx.event.EventHandler;

public interface Action extends TemplateObject, Supplier<Boolean>, EventHandler<Event> {
    @Override
    default Boolean get() {
        return call(new NamedValues());
    }

    default Boolean call(NamedValues args) {
        return get();
    }

    @Override
    default void handle(Event event) {
        NamedValues args = new NamedValues();
        args.put("event", event);
        call(args);
    }
}
