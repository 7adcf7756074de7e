/*
 * Handles a tap on a board in the board list: it stores the tapped position on the owning
 * Publish_BsAllBoards, passes it to the adapter as the selected position, redraws the list and
 * then loads that board.
 */
package com.ixlara.book.activityComm;

import android.view.View;
import android.widget.AdapterView;

import com.ixlara.book.adapter.MultiTypeAdapter;

class BoardsItemClickListener implements AdapterView.OnItemClickListener {
    final Publish_BsAllBoards boards;

    BoardsItemClickListener(Publish_BsAllBoards allBoards) {
        boards = allBoards;
    }

    @Override
    public void onItemClick(AdapterView parent, View itemView, int index, long id) {
        boards.selectedBoard = index;
        MultiTypeAdapter adapter = (MultiTypeAdapter)boards.boardList.getAdapter();
        adapter.setSelectedPosition(boards.selectedBoard);
        adapter.notifyDataSetChanged();
        boards.loadBoard(boards.selectedBoard);
    }
}
