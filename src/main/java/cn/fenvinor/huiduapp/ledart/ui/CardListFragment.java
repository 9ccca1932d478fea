/*
 * Shows a full-screen dialog listing the cards whose online flag is the string "true", and
 * forwards picks, confirm and close events to a CardListListener set by the host. The first list
 * is loaded and filtered synchronously in onCreate, and the view built later shows either that
 * list or an empty layout. Pull-to-refresh asks the HomeActivity host to start polling, then
 * reloads on a worker thread and posts the result back through a Handler created on the main
 * thread. The host pushes new lists in with setCards and the current selection with
 * onCardIdChanged, and both work before or after the view exists.
 */
package cn.fenvinor.huiduapp.ledart.ui;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.fenvinor.huiduapp.R;
import cn.fenvinor.huiduapp.ledart.HomeActivity;
import cn.fenvinor.huiduapp.ledart.adapter.CardListAdapter;

import cn.fenvinor.huiduapp.ledart.loader.CardListTask;
import com.fenvinor.applibs.common.model.CardConfig;

import java.util.ArrayList;
import java.util.List;

public class CardListFragment extends DialogFragment implements CardListAdapter.OnCardSelectedListener {

    /**
     * Created in onCreate on the main thread; loadCards posts through it so that showCards runs on
     * the UI thread.
     */
    private Handler handler;
    private RecyclerView cardListView;
    private CardListAdapter cardAdapter;

    private LinearLayout emptyLayout;

    /**
     * Cards currently shown. Starts empty and is replaced by filterOnline in onCreate, or by the
     * list passed to setCards, which is kept itself rather than copied.
     */
    private List<CardConfig> cards = new ArrayList<>();
    /**
     * Id the adapter marks as selected; stays empty until onCardIdChanged supplies a different id.
     */
    private String selectedCardId = "";
    private CardListListener listener;

    private SwipeRefreshLayout refreshLayout;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_Holo_Light_NoActionBar_Fullscreen);
        handler = new Handler();

        // Loaded on the calling thread before any view exists, so the first display needs no
        // refresh; a null result is treated as an empty list.
        List<CardConfig> allCards = CardListTask.loadCards(null);
        ArrayList<CardConfig> onlineCards = new ArrayList<>();
        if (allCards != null) {
            onlineCards.addAll(allCards);
        }
        filterOnline(onlineCards);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        final Window window = getDialog().getWindow();
        if (window != null) {
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            // Color 0 is fully transparent, so only the inflated layout is visible in the
            // full-size window.
            window.setBackgroundDrawable(new ColorDrawable(0));
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            WindowManager.LayoutParams params = window.getAttributes();
            params.windowAnimations = R.style.device_add_dialog_Animation;
            window.setAttributes(params);
        }
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        return inflater.inflate(R.layout.fragment_card_list, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        view.findViewById(R.id.img_close_page).setOnClickListener(this::onCloseClicked);
        view.findViewById(R.id.back_image).setOnClickListener(this::onBackClicked);
        view.findViewById(R.id.btn_confirm).setOnClickListener(this::onConfirmClicked);

        cardListView = (RecyclerView) view.findViewById(R.id.card_list_view);
        emptyLayout = (LinearLayout) view.findViewById(R.id.empty_layout);

        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.refresh_layout);
        refreshLayout.setOnRefreshListener(this::onRefresh);

        // Runs before the adapter is attached because it only needs the two views, so the empty
        // layout shows at once when onCreate found no online card.
        updateEmptyView();

        cardListView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));

        cardAdapter = new CardListAdapter(getActivity());
        cardAdapter.setOnCardSelectedListener(this);
        // Selection and list are applied here because setCards and onCardIdChanged, when called
        // before the view existed, could only store them in the fields.
        cardAdapter.setSelectedCardId(selectedCardId);
        cardAdapter.setCards(cards);

        cardListView.setAdapter(cardAdapter);
    }

    private void onCloseClicked(View view) {
        notifyClose();
    }

    private void onBackClicked(View view) {
        notifyClose();
    }

    private void onConfirmClicked(View view) {
        notifyConfirm();
    }

    /**
     * Ignores null. Before the view exists only the field changes, and onViewCreated later hands
     * it to the adapter.
     */
    public void setCards(List<CardConfig> cards) {
        if (cards == null) {
            return;
        }
        this.cards = cards;
        if (cardAdapter != null) {
            cardAdapter.setCards(this.cards);
            cardAdapter.notifyDataSetChanged();
        }
        updateEmptyView();
    }

    /**
     * Ignores null and an id equal to the current one; the adapter gets the new id only once it
     * exists, otherwise onViewCreated applies the stored id.
     */
    public void onCardIdChanged(CardConfig card) {
        if (card == null) {
            return;
        }
        if (card.getCardId().equals(selectedCardId)) {
            return;
        }
        selectedCardId = card.getCardId();
        if (cardAdapter != null) {
            cardAdapter.setSelectedCardId(selectedCardId);
        }
    }

    private void updateEmptyView() {
        if (cardListView == null || emptyLayout == null) {
            return;
        }
        // INVISIBLE hides one view while both keep their space in the layout.
        if (cards.isEmpty()) {
            cardListView.setVisibility(View.INVISIBLE);
            emptyLayout.setVisibility(View.VISIBLE);
        } else {
            cardListView.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * The cast expects the host activity to be a HomeActivity. The spinner started by the swipe
     * stays on until showCards stops it.
     */
    private void onRefresh() {
        HomeActivity activity = (HomeActivity) getActivity();
        if (activity != null) {
            activity.startPolling();
        }

        new Thread(this::loadCards).start();
    }

    /**
     * Runs on the worker thread started by onRefresh. It waits 500 ms, loads, and copies the
     * result so that a null load gives an empty list.
     */
    private void loadCards() {
        SystemClock.sleep(500);
        List<CardConfig> allCards = CardListTask.loadCards(null);
        ArrayList<CardConfig> onlineCards = new ArrayList<>();
        if (allCards != null) {
            onlineCards.addAll(allCards);
        }
        handler.post(() -> showCards(onlineCards));
    }

    /**
     * Does nothing once the fragment is detached, since getString and getContext need it attached.
     * The list goes to the listener without passing through filterOnline, and this fragment's own
     * cards are not changed here.
     */
    private void showCards(ArrayList<CardConfig> onlineCards) {
        if (!isAdded()) {
            return;
        }

        if (listener != null) {
            listener.onCardsLoaded(onlineCards);
        }

        refreshLayout.setRefreshing(false);
        Toast.makeText(getContext(), getString(R.string.refresh_device_list_finish), Toast.LENGTH_SHORT).show();
    }

    /**
     * Keeps only cards whose getIsOnline() equals "true" exactly; any other value, null included,
     * drops the card, and the input list is not modified.
     */
    private void filterOnline(List<CardConfig> cardList) {
        // The current list is replaced, not cleared in place. A list handed in through setCards
        // is left untouched by this call.
        cards = new ArrayList<>();

        for (CardConfig card : cardList) {
            if ("true".equals(card.getIsOnline())) {
                cards.add(card);
            }
        }
    }

    private void notifyConfirm() {
        if (listener != null) {
            listener.onConfirm();
        }
    }

    private void notifyClose() {
        if (listener != null) {
            listener.onClose();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Called by the adapter when a row is picked; forwards the card and then closes, both only
     * when a listener is set.
     */
    @Override
    public void onCardSelected(CardConfig card) {
        if (listener != null) {
            listener.onCardSelected(card);
            listener.onClose();
        }
    }

    public void setListener(CardListListener listener) {
        this.listener = listener;
    }

    /**
     * Implemented by the host, which decides what confirming and closing mean; this fragment never
     * dismisses itself.
     */
    public interface CardListListener {
        void onCardSelected(CardConfig card);
        void onCardsLoaded(ArrayList<CardConfig> cards);
        void onConfirm();
        void onClose();
    }

}
