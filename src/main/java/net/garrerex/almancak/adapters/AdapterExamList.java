/*
 * Feeds a RecyclerView with exam rows: each TestRow becomes a row inflated from
 * custom_exam_list_row showing its test number, its first and last three letters and its question
 * count. The whole list is swapped in through setListExams, and each row's view holder forwards
 * taps to an optional ExamListClickListener together with the row's adapter position.
 */
package net.garrerex.almancak.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

import net.garrerex.almancak.R;
import net.garrerex.almancak.pojo.TestRow;

public class AdapterExamList extends RecyclerView.Adapter<AdapterExamList.ViewHolderAdapterExamList>{
    //fields
    private LayoutInflater layoutInflater;
    private ArrayList<TestRow> listExams = new ArrayList<TestRow>();
    private ExamListClickListener examListClickListener;

    //constructor
    public AdapterExamList(Context context) {
        layoutInflater = LayoutInflater.from(context);
    }

    //dynamic data setter
    public void setListExams(ArrayList<TestRow> listExams) {
        // The caller's list is held by reference, not copied; positions 0 to size-1 are then
        // marked changed so the visible rows rebind.
        this.listExams = listExams;
        notifyItemRangeChanged(0,listExams.size());
    }

    @Override
    public ViewHolderAdapterExamList onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = layoutInflater.inflate(R.layout.custom_exam_list_row, parent, false);
        ViewHolderAdapterExamList viewHolder = new ViewHolderAdapterExamList(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolderAdapterExamList holder, int position) {
        TestRow currentRow = listExams.get(position);
        // Example: test number 3, letters "abc" and "xyz" and a row count of 20 give "Test 3",
        // "(abc ... xyz)" and " - 20 soru".
        holder.testTitle.setText("Test "+currentRow.getTestNumber());
        holder.testLetter.setText("("+currentRow.getFirstThreeLetter()+" ... "+currentRow.getLastThreeLetter()+")");
        holder.testRowCount.setText(" - "+currentRow.getRowCount()+" soru");
    }

    //clickListener setter
    public void setClickListener(ExamListClickListener itemClickListener) {
        this.examListClickListener = itemClickListener;
    }

    @Override
    public int getItemCount() {
        return listExams.size();
    }

    //inner classes
    class ViewHolderAdapterExamList extends RecyclerView.ViewHolder implements View.OnClickListener{
        //fields for binding data
        private TextView testTitle;
        private TextView testLetter;
        private TextView testRowCount;


        public ViewHolderAdapterExamList(View itemView) {
            super(itemView);
            // Registering the holder on the whole row view makes a tap anywhere on the row reach
            // onClick below.
            itemView.setOnClickListener(this);
            //find widgets
            testTitle= (TextView) itemView.findViewById(R.id.testTitle);
            testLetter= (TextView) itemView.findViewById(R.id.testLetter);
            testRowCount= (TextView) itemView.findViewById(R.id.testRowCount);
        }


        @Override
        public void onClick(View v) {
            // Taps are ignored until setClickListener is called; getAdapterPosition can be
            // NO_POSITION (-1) while the row is being removed or laid out again, and that value is
            // passed on as is.
            if(examListClickListener != null)examListClickListener.itemClicked(v, getAdapterPosition());
        }
    }//end of inner ViewHolder class

    public interface ExamListClickListener {
        void itemClicked(View view, int position);
    }//end of ExamListClickListener interface
}
