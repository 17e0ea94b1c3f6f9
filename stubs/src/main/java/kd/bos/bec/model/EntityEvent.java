// Stand-in for the platform's EntityEvent: an operation ran on records of an entity.
package kd.bos.bec.model;

import java.util.List;

/**
 * Holds the entity number, operation and business keys; only the business keys can be replaced
 * after construction.
 */
public class EntityEvent extends KDBizEvent {

    private final String entityNumber;
    private final String operation;
    private List<String> businesskeys;

    public EntityEvent(Long eventId, String source, String entityNumber, String operation, List<String> businesskeys) {
        super(eventId, source);
        this.entityNumber = entityNumber;
        this.operation = operation;
        this.businesskeys = businesskeys;
    }

    public String getEntityNumber() {
        return entityNumber;
    }

    public String getOperation() {
        return operation;
    }

    public List<String> getBusinesskeys() {
        return businesskeys;
    }

    public void setBusinesskeys(List<String> businesskeys) {
        this.businesskeys = businesskeys;
    }
}
