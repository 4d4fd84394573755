/*
 * Shows the current user's stored alarms as a sorted list, lets each one be switched on or off,
 * and sends the whole set to the bracelet after every switch change. initList parses the JSON
 * strings kept in shared preferences into ListItem rows, and MainListViewAdapter renders them. The
 * same string set stays in the clocks field, so a switch listener can replace one entry, save the
 * set back and pass it to writeDataToBracelet. A clock is matched across these steps by its
 * clockindex, a "yyyy-MM-dd HH:mm:ss" string. Adding and editing happen in other screens, reached
 * through the title bar's right button or a row click, which first fills static fields on
 * UserInfoData.
 */
package com.brameza.synjonessportsbracelet.module.device;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.brameza.synjonessportsbracelet.MyApplication;
import com.brameza.synjonessportsbracelet.R;
import com.brameza.synjonessportsbracelet.api.bean.TimeClock;
import com.brameza.synjonessportsbracelet.module.base.BaseActivity;
import com.brameza.synjonessportsbracelet.module.login.UserInfoData;
import com.brameza.synjonessportsbracelet.module.util.SharkeyUtils;
import com.brameza.synjonessportsbracelet.module.util.TitleBar;
import com.brameza.synjonessportsbracelet.module.util.Tools;
import com.brameza.synjonessportsbracelet.utils.TimeUtils;
import com.brameza.synjonessportsbracelet.utils.ToastUtils;
import com.brameza.synjonessportsbracelet.utils.Utils;
import com.brameza.synjonessportsbracelet.widget.switchbutton.SwitchButton;
import com.watchdata.sharkey.sdk.api.comm.bean.AlarmBean;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;

/**
 * The layout comes from attachLayoutRes and setup from initViews, both overrides of BaseActivity
 * hooks; initListener and updateViews do nothing here.
 */
public class AlamListView extends BaseActivity {
	
    TitleBar titleBar;
    ListView listView;
    ArrayList<ListItem> mList;
    /**
     * Raw TimeClock JSON strings as read from preferences; the switch listener replaces one entry
     * in this set and then saves and sends the whole set.
     */
    HashSet<String> clocks;
    /**
     * Fetched from MyApplication the first time a switch changes or alarms are written, then
     * reused.
     */
    SharkeyUtils sharkeyUtils = null;

    /**
     * Number of stored alarms at the last load; once it reaches 4 the add button shows a toast
     * instead of opening the add screen.
     */
    int clocklength = 0;

    @Override
	protected int attachLayoutRes() {
		return R.layout.alarmlist;
	}

	@Override
	protected void initViews() {
		//初始化TitleBar
		titleBar = findViewById(R.id.titleBar);
        initTitleBar();
		initData();
		
	}
	
    public void initList() {
    	
    	// Each user's alarms live under the user id followed by "TIME_CLOCK"; when nothing is
    	// stored the method returns and the list stays empty.
    	clocks = (HashSet<String>)MyApplication.getInstance().getSpUtils().getStringSet(UserInfoData.userId+"TIME_CLOCK");
        if (clocks == null) {
            return;
        }
        clocklength = clocks.size();
        // Read once, so every one-time alarm in this pass is compared against the same instant.
        String nowTimeString = TimeUtils.getNowTimeString("yyyy-MM-dd HH:mm:ss");
        ListItem listItem;
        for (String timeClock:clocks) {
        	
    	    Gson gson = new Gson();
    	    TimeClock clock = gson.fromJson(timeClock, TimeClock.class);
            listItem = new ListItem();
            listItem.setDate(changeWeekStr(clock.getDate()));
            listItem.setDatecode(clock.getDate());
            listItem.setsxw(clock.getSxw());
            String time_m=clock.getTime_m();//处理分钟小于10的情况
            // Minutes are stored without padding, so "5" becomes "05" and hour "7" shows as
            // "7:05"; the hour stays unpadded, which compareTo relies on.
            if(time_m.length()==1){
            	time_m="0"+time_m;
            }
            listItem.setTime(clock.getTime_h()+":"+time_m);

            if(clock.getDate().equals("00000000"))//一次性闹钟
            {
                // clockindex is zero-padded "yyyy-MM-dd HH:mm:ss", so plain string comparison
                // orders it like time; only the list item shows the past alarm as off, the stored
                // JSON is left unchanged.
                if(clock.getclockindex().compareTo(nowTimeString)<=0)//闹钟时间在当前时间之前,不闹了
                {
                    clock.setStatus("0");
                }
            }
            SwitchButton switchButton = new SwitchButton(this);
            listItem.setSwitchButton(switchButton);

            listItem.setStatus(clock.getStatus());

            listItem.setclockindex(clock.getclockindex());//带日期带24小时的时间，作为闹钟索引

            if(listItem.getstatus().equals("1"))
            {
                switchButton.setChecked(true);
            }
            else
            {
                switchButton.setChecked(false);
            }
            mList.add(listItem);           
        }

        // Sorted by ListItem.compareTo: morning rows before afternoon rows, then by displayed
        // time.
        Collections.sort(mList);
 
    }
    

    /**
     * Turns an eight-character repeat code into display text, and needs at least eight characters
     * or substring throws. weekStates reads the code right to left, so the last character is
     * Monday and the second is Sunday; the first is never read. The codes for every day, workdays
     * (last five set) and rest days (second and third set) return a single word. The one-time code
     * gives "只响一次" and, with no digit set, nothing more. Example: "00000101" sets weekStates[0]
     * and [2], giving "  周一  周三".
     */
    public  String changeWeekStr(String week) {
        String weekText = "";
        String[] weekStates = new String[7];
        for (int i = 0; i<7; i++){
        	weekStates[i] = week.substring(7-i,8-i);
        }
        if(week.equals("00000000"))
        {
            weekText = "只响一次";                       
        }
        else if(week.equals("01111111"))
        {
            weekText += "每天";
            return weekText;
        }
        else if(week.equals("00011111"))
        {
            weekText += "工作日";
            return weekText;
        }
        else if(week.equals("01100000"))
        {
            weekText += "休息日";
            return weekText;
        }
        if (weekStates[0].equals("1")) {
            weekText += "  周一";
        }
        if (weekStates[1].equals("1")) {
            weekText += "  周二";
        }
        if (weekStates[2].equals("1")) {
            weekText += "  周三";
        }
        if (weekStates[3].equals("1")) {
            weekText += "  周四";
        }
        if (weekStates[4].equals("1")) {
            weekText += "  周五";
        }
        if (weekStates[5].equals("1")) {
            weekText += "  周六";
        }
        if (weekStates[6].equals("1")) {
            weekText += "  周日";
        }
        return weekText;
    }
    /**
     * Rebuilds mList from storage and attaches a fresh adapter; it runs from both initViews and
     * onResume and always starts from an empty list.
     */
    public void initData() {
        //ListView选项数据
        mList = new ArrayList<ListItem>();
        
        //获取ListView
        listView = findViewById(R.id.listView);
        //加载闹钟数据
        initList();
        
        //实例化自定义的MainListViewAdapter
        MainListViewAdapter listViewAdapter = new MainListViewAdapter();
        listView.setAdapter(listViewAdapter);
        
        
    }
    
    @Override
    protected void updateViews(boolean isRefresh) {

    }
    /**
     * Reloading here makes alarms added or edited in the screens this one starts appear when it
     * comes back into view.
     */
    @Override
    protected void onResume() {
    	initData();
    	super.onResume();
    }
    @Override
    protected void initListener() {
    	
	}
	private void initTitleBar() {
    	//设置TitleBar左侧按键
        setLeftButtonBack();
        //设置TitleBar左侧按键图标
        setLeftButtonImage(R.drawable.ic_title_back);
        //设置TitleBar标题
        setViewTitle("闹钟");
        //显示TitleBar右侧按键
        setRightBtnVisible();
        //设置TitleBar右侧按键图标
        setRightButtonImage(R.mipmap.ic_add);

		// The left image button closes this screen directly.
		titleBar.btnLeftImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
    }
	
    @Override
    protected void onTitleBarButtonClick(TitleBar.TitleBarButton buttonAlignment) {
        // Opens the add screen only while fewer than four alarms were loaded and
        // Tools.isFastClick() returns true; at four or more it shows a toast instead. Any other
        // title bar button closes the screen.
        if (buttonAlignment == TitleBar.TitleBarButton.Right) {
        	
        		if(clocklength<4){
        			if(Tools.isFastClick()){
        	            Intent intent = new Intent(AlamListView.this, AddAlarmView.class);
        	            startActivity(intent); 
        			}
        			
        		}else{
        			ToastUtils.showLongToast("亲，手环最多能存四条闹钟");
        		}         
        } else {
        	AlamListView.this.finish();
        }
    }
    /**
     * Converts a one-time alarm's 12-hour time to 24-hour form and stores its next ring time as
     * clockindex. Single-digit "3" becomes "15" with 下午 and "03" with 上午; "12" stays "12" for 下午
     * and becomes "00" for 上午, with time_h also set to "0"; "10" with 下午 becomes "22".
     */
    private void chuLiYiCi(TimeClock clock){
    	clock.setDate("00000000");
    	String hour="";
        if (clock.getTime_h().length() == 1) {
        	if (clock.getSxw().equals("下午")) {
        		
        		hour = Integer.toString(Integer.parseInt(clock.getTime_h()) + 12);
        	}
        	else
        	{
        		hour="0"+clock.getTime_h();
        	}
        }
        else
        {
        	if(clock.getTime_h().equals("12"))
        	{
        		if (clock.getSxw().equals("下午")) 
        		{
        			clock.setTime_h("12");
        			hour="12";
                }
                else
                {
                	clock.setTime_h("0");
                	hour="00";
                }
        	}
        	else
        	{
        		if (clock.getSxw().equals("下午"))
        		{
        			hour = Integer.toString(Integer.parseInt(clock.getTime_h()) + 12);
                }
                else
                {
                	hour=clock.getTime_h();
                }
        	}              
        }
        String time_m=clock.getTime_m();//处理分钟小于10的情况
        if(time_m.length()==1){
        	time_m="0"+time_m;
        }
        String second=TimeUtils.getNowTimeString("ss");
        String timestr=hour+":"+time_m+":"+second;
        // The current seconds are appended, so only a later minute counts as today. With the time
        // now 14:30:20, a 3 PM alarm gives "15:00:20", which is later, so today's date is used; 2
        // PM gives "14:00:20", so tomorrow's.
        if(timestr.compareTo(TimeUtils.getNowTimeString("HH:mm:ss"))>0)//今天内
        {
        	String todayTime = TimeUtils.getNowTimeString("yyyy-MM-dd");//获取当前时间的字符串形式
            timestr=todayTime+" "+timestr;
        }
        else
        {
    		// 86400000 ms is one day, so this yields tomorrow's date.
    		Date date=TimeUtils.millis2Date(System.currentTimeMillis()+86400000L);
    		String tomorrowTime=TimeUtils.date2String(date, "yyyy-MM-dd");//获取明天时间的字符串形式
    		timestr=tomorrowTime+" "+timestr;
        }
        clock.setclockindex(timestr);
    }

    /**
     * Rebuilds UserInfoData.alarmList from every stored clock, not just the changed one, and sends
     * it in a single setAlarm call. switchButton and isChecked are used only to flip the switch
     * back when that call returns false.
     */
    public void writeDataToBracelet(HashSet<String> clocks, SwitchButton switchButton, boolean isChecked)
    {
    	UserInfoData.alarmList.clear();
    	for (String timeClock:clocks) {
    	    Gson gson = new Gson();
    	    TimeClock clock = gson.fromJson(timeClock, TimeClock.class);
    		AlarmBean alarm = new AlarmBean();
            // Any sxw other than 上午 counts as afternoon: 12 stays 12 and 1 to 11 get 12 added, so
            // "3" becomes 15; in the morning 12 becomes 0. trim() strips surrounding spaces before
            // parsing.
            if (!clock.getSxw().equals("上午")) {
                if (Integer.parseInt(clock.getTime_h().trim()) == 12) {
                    alarm.setHours(12);
                } else {
                    alarm.setHours(Integer.parseInt(clock.getTime_h().trim()) + 12);
                }

            } else {
                if (Integer.parseInt(clock.getTime_h().trim()) == 12) {
                    alarm.setHours(0);
                } else {
                    alarm.setHours(Integer.parseInt(clock.getTime_h().trim()));
                }
            }


            alarm.setMinutes(Integer.parseInt(clock.getTime_m().trim()));
            // The eight-character repeat code goes through Utils.bit2byte to become the repeat
            // mode.
            alarm.setRepeatMode(Utils.bit2byte(clock.getDate()));

            // Status "1"/"0" is sent as the enabled flag 1/0. A past one-time alarm is sent off, as
            // the list shows it.
            if (clock.getDate().equals("00000000") && clock.getclockindex().compareTo(TimeUtils.getNowTimeString("yyyy-MM-dd HH:mm:ss")) <= 0) {
                clock.setStatus("0");
            }
            alarm.setEnabled(Integer.parseInt(clock.getStatus()));
            UserInfoData.alarmList.add(alarm);
    	}
    	
    	if(sharkeyUtils == null){
            sharkeyUtils = MyApplication.getInstance().getSharkeyUtils();
           }
        // When no clocks are stored the list is empty and nothing is sent.
        if (UserInfoData.alarmList != null && UserInfoData.alarmList.size() != 0){
        	
        	if (!sharkeyUtils.setAlarm(UserInfoData.alarmList)) {
        		ToastUtils.showShortToast("设置闹钟失败");
                switchButton.setChecked(!isChecked);        		
            }
        	
        }
    }
    /**
     * Rows are backed directly by mList, with the position doubling as the id.
     */
    class MainListViewAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            
            return mList.size();
        }

        @Override
        public Object getItem(int position) {
            
            return mList.get(position);
        }

        @Override
        public long getItemId(int position) {
            
            return position;
        }
        
      

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // A new row is inflated on every call and convertView is not reused, so each row's
            // listeners capture that call's position.
            View view = LayoutInflater.from(AlamListView.this).inflate(R.layout.alarm_item, null);
            final ListItemView listItemView = new ListItemView();
            listItemView.switchButton = (SwitchButton) view.findViewById(R.id.sb);
            listItemView.date = (TextView) view.findViewById(R.id.date_tv);
            listItemView.time = (TextView) view.findViewById(R.id.time_tv);
            listItemView.sxw = (TextView) view.findViewById(R.id.sxw_tv);
            view.setTag(listItemView);

            final String date = mList.get(position).getDate();
            final String datecode = mList.get(position).getDatecode();
            final String sxw = mList.get(position).getsxw();
            final String time = mList.get(position).getTime();

            // The checked state is set before the listener below is attached, so filling a row
            // sends nothing to the bracelet.
            if(mList.get(position).getstatus().equals("1"))//当前状态开
            {
            	listItemView.switchButton.setChecked(true);
            }
            else
            {
            	listItemView.switchButton.setChecked(false);
            }

            // A change counts only while getConnStatus() returns 1; otherwise the switch is
            // flipped back and nothing is saved. After that the row's status is updated and its
            // clockindex recorded. The matching JSON in clocks is replaced, and the finally block
            // saves the set and sends every alarm even if parsing threw.
            listItemView.switchButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, final boolean isChecked) {
    
    				//检查蓝牙连接
                	if(sharkeyUtils == null){
	                 sharkeyUtils = MyApplication.getInstance().getSharkeyUtils();
	                }
	                if (sharkeyUtils.getConnStatus() != 1) {
	                    ToastUtils.showLongToast("连接已断开,设置无效");
	                    listItemView.switchButton.setChecked(!isChecked);
	                    return;
	                }                	
                	
                    if (isChecked) {
                        mList.get(position).setStatus("1");//置为开
                    } else {
                        mList.get(position).setStatus("0");//置为关
                    }
                    
                    //记录被改闹钟的索引
                    UserInfoData.mSelectedClocked = mList.get(position).getclockindex();
            
	                
	                // For a one-time alarm, chuLiYiCi moves the date and time to its next ring
	                // before the row's new status is copied, so switching it on gives it a future
	                // index. The old string is removed and the re-serialized clock is added.
	                try {
	                	 Iterator<String> it=clocks.iterator();
	                	 String nowTimeString = TimeUtils.getNowTimeString("yyyy-MM-dd HH:mm:ss");
	                     while(it.hasNext()) 
	                     { 
	                         String timeClock = it.next();
		                	 Gson gson = new Gson();
		                	 TimeClock clock = gson.fromJson(timeClock, TimeClock.class);                

			                if(clock.getDate().equals("00000000"))//一次性闹钟
			                {
			                    if(clock.getclockindex().compareTo(nowTimeString)<=0)//闹钟时间在当前时间之前,不闹了
			                    {
			                    	clock.setStatus("0");
			                    }
			                }
	    	        		//找到被改闹钟的索引,更改后，写入
			                if(clock.getclockindex().equals(UserInfoData.mSelectedClocked))
			                {                   
		                        if(clock.getDate().equals("00000000"))//一次性闹钟
		                        {
		                             chuLiYiCi(clock);//处理时间，变为下一次响铃的时间
		                        }
		                        clock.setStatus(mList.get(position).getstatus());
	
		                        it.remove();
		                        clocks.add(gson.toJson(clock));                
		                        // The set was added to, so iterating on would throw.
		                        break;
			                }
	                     }
                     
	                 } catch (Exception e) {
		                e.printStackTrace();
		             }finally{
		             //写回本地
		             MyApplication.getInstance().getSpUtils().put(UserInfoData.userId+"TIME_CLOCK", clocks);
		             //写入手环
		             writeDataToBracelet(clocks,listItemView.switchButton,isChecked);
           		 	}

                }
            });   
            
            listItemView.sxw.setText(sxw);
            listItemView.time.setText(time);
            listItemView.date.setText(date);
            //点击条目进入编辑
        	view.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
            		
            		// time is "h:mm" as built in initList, so hour and minute parse directly; the
            		// edit screen reads the selection from these static fields.
            		String[] hourAndMinute = time.split(":");        	
    
	                UserInfoData.mSelectedClocked = mList.get(position).getclockindex();
	                UserInfoData.mSelecteddate = datecode;
	                UserInfoData.mSelectedHour = Integer.parseInt(hourAndMinute[0]);
	                UserInfoData.mSelectedMin  = Integer.parseInt(hourAndMinute[1]); 
	                UserInfoData.mSelectedsxw  = sxw; 
            		
            		Intent intent = new Intent(AlamListView.this, EditAlarmView.class);
                    startActivity(intent);
            	
				}
			});
            
            return view;
        }

    }
    /**
     * Holds the views of one row, set as that row's tag.
     */
    class ListItemView {
        TextView sxw;
        TextView date;
        TextView time;
        SwitchButton switchButton;
    }
    
    /**
     * One display row. date holds the readable repeat text, while date_code keeps the raw code
     * handed to the edit screen.
     */
    class ListItem implements Comparable<ListItem>{
        private SwitchButton switchButton;//开关
        private String date;//重复时间描述，如 周五、每天
        private String date_code;//重复时间编码 每天：01111111  只响一次：00000000
        private String time;//时间
        private String sxw;//上午or下午
        private String status;//开or关
        private String clockindex;//作为闹钟特定索引
        public String getclockindex() {
            return clockindex;
        }

        public void setclockindex(String clockindex) {
            this.clockindex = clockindex;
        }
        public SwitchButton getSwitchButton() {
            return switchButton;
        }
        public void setSwitchButton(SwitchButton switchButton) {
            this.switchButton = switchButton;
        }
        public String getDatecode() {
            return date_code;
        }
        public void setDatecode(String date_code) {
            this.date_code = date_code;
        }
        public String getDate() {
            return date;
        }
        public void setDate(String date) {
            this.date = date;
        }
        public String getTime() {
            return time;
        }
        public String getstatus() {
            return status;
        }
        public void setTime(String time) {
            this.time = time;
        }
        public void setStatus(String status) {
            this.status = status;
        }
        public String getsxw() {
            return sxw;
        }
        public void setsxw(String sxw) {
            this.sxw = sxw;
        }

        public ListItem(){       	
        	
        }
        public ListItem(SwitchButton switchButton, String date, String time, String sxw,String status){
            this.switchButton = switchButton;
            this.date = date;
            this.time = time;
            this.sxw = sxw;//上午or下午
            this.status = status;//开闭操作
        }

		/**
		 * Orders by the sxw string first, so 上午 rows precede 下午 rows (上 comes before 下 in code
		 * point order). Within 下午, a "12:" time comes first, since 12 PM is noon. Otherwise the
		 * shorter string wins because hours are unpadded, so "9:30" precedes "10:05", and equal
		 * lengths compare as text. The morning branch uses only the length and text rules.
		 */
		@Override
		public int compareTo(ListItem other) {
			int sxwOrder=0;
        	sxwOrder=this.sxw.compareTo(other.sxw);
        	if(sxwOrder==0){
        		if(other.sxw.equals("下午")){
        			
        			if((this.time.contains("12:"))&&!(other.time.contains("12:"))){
        					return -1;
        				
        			}else if(!(this.time.contains("12:"))&&(other.time.contains("12:"))){
        					return 1;
        				
        			}else if((this.time.length())>(other.time.length())){
        				return 1;
        			}else if((this.time.length())<(other.time.length())){
    				return -1;
    			}else
        			return this.time.compareTo(other.time);
        		}else{
        			if((this.time.length())>(other.time.length())){
        				return 1;
        			}else if((this.time.length())<(other.time.length())){
        				return -1;
        			}else
        				return this.time.compareTo(other.time);
        		}
        	}
        	
			return sxwOrder;
			
		}
    }
}
