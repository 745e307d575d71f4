package WebFlow.event;

import WebFlow.BeanContext;

//  The Default Implementation of the BeanContextEvent:
//     the context that sent the event, and the one it was propagated from.

  public class BeanContextEventImpl implements BeanContextEventOperations {

    protected BeanContext source;
    protected BeanContext propagatedFrom;

    // Construct a BeanContextEventImpl; an event needs a source
    public BeanContextEventImpl (BeanContext source)
        throws WebFlow.IllegalArgumentException {
    if (source == null)
        throw new WebFlow.IllegalArgumentException("null source");
    this.source = source;
    }

    public Object getSource() {
    return source;
    }

    public BeanContext getBeanContext() {
    return source;
    }

    public BeanContext getPropagatedFrom() {
    return propagatedFrom;
    }

    public void setPropagatedFrom(BeanContext bc) {
    propagatedFrom = bc;
    }

    public boolean isPropagated() {
    return propagatedFrom != null;
    }

  }
