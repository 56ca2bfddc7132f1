package belmetra.searchtime.activity.map;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import belmetra.searchtime.R;
import belmetra.searchtime.data.map.AddressPointData;

/**
 * Adapter over one AddressPointData search result. Rows come from items.channel.item, and each row
 * shows only that item's title.
 */
public class Address_Search_Adapter extends RecyclerView.Adapter<Address_Search_Adapter.ViewHolder> {

    Context context;
    int item_layout;

    private AddressPointData items;    // 보여줄 검색 결과 데이터

    /**
     * RecyclerView.Adapter 를 상속받으면 구현해야 할 메소드들
     * 1. onCreateViewHolder() : ViewHolder 를 생성해 주는 메소드
     * 2. onBindViewHolder(): 생성된 ViewHolder 에 데이터를 바인딩해주는(연결해주는) 메소드
     * 3. getItemCount() : 전체 아이템의 개수를 리턴 메소드
     */

    /**
     * 생성자
     *
     * @param context       : 어댑터를 사용하는 화면의 context
     * @param item_layout   : layout 의 id (보관만 하며 inflate 에는 사용하지 않음)
     * @param items : RecyclerView 에 보여줄 검색 결과 데이터
     */
    public Address_Search_Adapter(Context context, AddressPointData items, int item_layout) {
        this.context = context;
        this.items = items;
        this.item_layout = item_layout;
    }

    @Override
    public Address_Search_Adapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        //LayoutInfater 를 이용해서 Layout 을 View 객체로 반환한다.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.address_search_item, null);
        ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(Address_Search_Adapter.ViewHolder holder, int position) {
        // 아이템의 position 번째의 data 적용
        AddressPointData.Item item = items.channel.item.get(position);

        // position indexes channel.item directly, so getItemCount must count the same list or
        // binding runs past its end.
        holder.search_adapter_tv.setText(item.title);
    }

    /**
     * An empty channel.item gives an empty list. The activity's empty_view, not this adapter,
     * covers that case.
     */
    @Override
    public int getItemCount() {
        // item 의 개수 반환
        return items.channel.item.size();
    }

    /*
     *  RecyclerView.ViewHolder 를 상속받고 하나의 아이템을 관리하는 역할
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        private TextView search_adapter_tv;

        public ViewHolder(View view) {
            super(view);
            search_adapter_tv = view.findViewById(R.id.search_adapter_tv);

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {


                }
            });
        }
    }
}
