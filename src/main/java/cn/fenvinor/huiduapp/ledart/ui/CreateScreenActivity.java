package cn.fenvinor.huiduapp.ledart.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.fenvinor.applibs.common.CardManager;
import com.fenvinor.applibs.entity.Card;
import com.fenvinor.applibs.entity.enumeration.CardType;

/**
 * "New screen": opened by ProgramFragment with "cardId" (a chosen card) or "cardType" (0 single
 * colour, 1 full colour) + "cardModel" (a chosen series). It hands the extras on to the new-screen
 * form of that colour type and closes.
 */
public class CreateScreenActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = new Intent(getIntent());
        int cardType = intent.getIntExtra("cardType", 0);
        String cardId = intent.getStringExtra("cardId");
        if (cardId != null) {
            Card card = CardManager.getInstance().getCard(cardId);
            cardType = card != null && card.getType() == CardType.FULL_COLOR ? 1 : 0;
        }
        intent.setClassName(this, cardType == 1
                ? "cn.fenvinor.huiduapp.ledart.ui.fullcolor.FcNewScreenActivity"
                : "cn.fenvinor.huiduapp.ledart.ui.singlecolor.ScNewScreenActivity");
        startActivity(intent);
        finish();
    }
}
