/*
 * Holds one combo as three strings, an id and the ids of two cards, with a no-argument constructor
 * and a setter for each field, so an instance can also be filled one field at a time.
 */
package ua.lannotix.admin.throwdown.Active.Model;

public class NormalCombo {
    private String id;
    private String cardOneId;
    private String cardTwoId;

    public NormalCombo(String id, String cardOneId, String cardTwoId) {
        this.id = id;
        this.cardOneId = cardOneId;
        this.cardTwoId = cardTwoId;
    }

    public NormalCombo(){}


    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCardOneId() {
        return cardOneId;
    }

    public void setCardOneId(String cardOneId) {
        this.cardOneId = cardOneId;
    }

    public String getCardTwoId() {
        return cardTwoId;
    }

    public void setCardTwoId(String cardTwoId) {
        this.cardTwoId = cardTwoId;
    }
}
