/*
 * Loads every stored reading of one history record, writes them into a timestamped PDF table,
 * previews it and lets the user send it. onCreate looks up the record for the "historyId" extra.
 * ReadDBAsync then fetches the reference DataBean, whose device list sets the columns, and the row
 * beans off the main thread. A non-empty result goes to inpreviewPdf, which prepares fonts and
 * runs buildPdf on a worker thread. The handler runs all UI steps on the main thread:
 * PDF_SAVE_START shows the dialog and PDF_SAVE_RESULT closes it and displays the file. The worker
 * writes sharePath and shareName, and the main thread reads them after the result message, for
 * preview and for sharing from the toolbar's right title.
 */
package com.norribex.meterboxprobes;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Canvas;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;

import cem.com.reedprobes.R;

import com.norribex.meterboxprobes.base.BaseActivity;
import com.norribex.meterboxprobes.bean.DataBaseManger;
import com.norribex.meterboxprobes.bean.DataBean;
import com.norribex.meterboxprobes.bean.DataInfo;
import com.norribex.meterboxprobes.bean.DeviceInfo;
import com.norribex.meterboxprobes.bean.HistoryBean;
import com.norribex.meterboxprobes.util.BitmapUtil;
import com.norribex.meterboxprobes.util.PermissionUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.itextpdf.text.BaseColor;
import com.itextpdf.text.Chunk;
import com.itextpdf.text.Document;
import com.itextpdf.text.Element;
import com.itextpdf.text.Font;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.pdf.BaseFont;
import com.itextpdf.text.pdf.PdfPCell;
import com.itextpdf.text.pdf.PdfPRow;
import com.itextpdf.text.pdf.PdfPTable;
import com.itextpdf.text.pdf.PdfWriter;
import com.joanzapata.pdfview.PDFView;
import com.joanzapata.pdfview.listener.OnDrawListener;
import com.joanzapata.pdfview.listener.OnLoadCompleteListener;
import com.joanzapata.pdfview.listener.OnPageChangeListener;
import com.tjy.Tools.log;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class HistoryPdfActivity extends BaseActivity implements View.OnClickListener, OnPageChangeListener, OnLoadCompleteListener,OnDrawListener  {
    /**
     * Message codes for the handler. PDF_SAVE_START is sent before the worker starts.
     * PDF_SAVE_RESULT is sent after buildPdf returns, whether or not a file was written.
     */
    private static final int PDF_SAVE_START=1;
    private static final int PDF_SAVE_RESULT=2;
    private static final int PDF_SEND_START=3;
    private static final int PDF_SEND_RESULT=4;
    private PDFView pdfView;
    /**
     * Relative folder for the PDF, set in initView and resolved by BitmapUtil.getRealFilePath.
     */
    private String SAVE_PDF_PATH;
    /**
     * Reference bean from findMaxDataBean, assigned on the background thread before onPostExecute
     * runs. Its device content and device size define the table columns for every row.
     */
    protected  DataBean dataBean;
    /**
     * Created in inpreviewPdf just before the worker starts; buildPdf reads fonts10 for the title
     * line.
     */
    private Font fonts10,fonts20;

    private Toolbar toolbar;
    private TextView toolbarLeftTitle,toolbartitle,toolbarRightTitle;
    private ProgressDialog myDialog;

    /**
     * Project record for historyId; buildPdf takes its project name for the line above the table.
     */
    protected HistoryBean bean;
    private DataBaseManger dataBaseManger;
    private long historyId;
    /**
     * Full path of the newest PDF. It stays empty until buildPdf assigns it, and the preview and
     * share code both read it.
     */
    private String sharePath="";
    private String shareName="";
    /**
     * Content or file URIs handed to the share intent; the same list object is reused between
     * shares.
     */
    public ArrayList<Uri> dataPathStrings;

    /**
     * The handler is created while the activity is constructed on the main thread, so these cases
     * run there and may touch views and the dialog; the worker thread only posts codes.
     */
    private Handler handler=new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(@NonNull Message msg) {
            switch (msg.what){
                // Makes the PDF view and the share title visible before the file exists, so they
                // appear together with the progress dialog.
                case PDF_SAVE_START:
                    if(!myDialog.isShowing()){
                        myDialog.show();
                    }
                    if(pdfView!=null){
                        pdfView.setVisibility(View.VISIBLE);
                    }
                    if(toolbarRightTitle!=null){
                        if(toolbarRightTitle.getVisibility()!=View.VISIBLE){
                            toolbarRightTitle.setVisibility(View.VISIBLE);
                        }
                    }
                    break;
                case PDF_SAVE_RESULT:
                    try{
                        if(myDialog.isShowing()){
                            myDialog.dismiss();
                        }
                        // From API 33 the preview opens without a storage permission check. Below
                        // that, a missing READ_EXTERNAL_STORAGE is requested with code 9 and this
                        // branch shows no preview and no toast until onRequestPermissionsResult
                        // sends this message again once it is granted.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                            log.e("预览PDF=="+sharePath);
                            // displayFromFile ignores a missing file, so after a failed build the
                            // view stays empty and the toast reports failure based on the same
                            // existence check.
                            displayFromFile(new File(sharePath));
                            Toast.makeText(HistoryPdfActivity.this, new File(sharePath).exists() ? R.string.share_save_ok : R.string.share_save_fail, Toast.LENGTH_SHORT).show();
                        } else {
                            if(!PermissionUtil.selfPermissionGranted(HistoryPdfActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE)){
                                PermissionUtil.requestActivityPermission(HistoryPdfActivity.this,new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},9);
                            }else{
                                log.e("预览PDF=="+sharePath);
                                displayFromFile(new File(sharePath));
                                Toast.makeText(HistoryPdfActivity.this, new File(sharePath).exists() ? R.string.share_save_ok : R.string.share_save_fail, Toast.LENGTH_SHORT).show();
                            }
                        }
                    }catch (Exception e){
                        log.e("===Exception==="+e.toString());
                    }
                    break;
                case PDF_SEND_START:
                    if(!myDialog.isShowing()){
                        myDialog.show();
                    }
                    break;
                case PDF_SEND_RESULT:
                    if(myDialog.isShowing()){
                        myDialog.dismiss();
                    }
                    sharePdf();
                    break;

            }
            return false;
        }
    });
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.historypdf_layout);
        dataBaseManger = DataBaseManger.getInstance();
        // A missing extra yields -1, which is still passed to findProject and the later queries.
        historyId = getIntent().getLongExtra("historyId", -1);
        bean=dataBaseManger.findProject(historyId);
        initBarAndDrawer();
        initView();
        readHistoryData();
    }
    private void readHistoryData() {
        // execute runs doInBackground on a background thread and onPostExecute on the main thread.
        ReadDBAsync readDBAsync=new ReadDBAsync();
        readDBAsync.execute();
    }
    class ReadDBAsync extends AsyncTask<Void,Void,List<DataBean> > {
        @Override
        protected List<DataBean> doInBackground(Void... voids) {
            // historyId is passed to both queries as a string; dataBean is set here as a side
            // effect, and the returned list becomes the table rows.
            if (dataBaseManger==null){
                dataBaseManger = DataBaseManger.getInstance();
            }
            dataBean =dataBaseManger.findMaxDataBean(historyId+"");
            return dataBaseManger.findDataBeansByHistoryId(historyId+"");
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected void onPostExecute(List<DataBean> dataBeans) {
            // A null or empty list stops here, so no dialog is shown, no PDF is built and
            // sharePath stays empty.
            if(null!=dataBeans){
                if(dataBeans.size()>0){
                    log.e("projectDataBeans.size()==="+dataBeans.size());
                    inpreviewPdf(dataBeans);
                }
            }
            super.onPostExecute(dataBeans);
        }
    }

    private void initBarAndDrawer() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbartitle=(TextView)findViewById(R.id.toolbar_title);
        toolbartitle.setText(R.string.pdf_preview_info);
        toolbarLeftTitle=(TextView)findViewById(R.id.toolbar_left_title);
        // Left title closes the activity; right title shares whatever file sharePath names at the
        // moment of the tap.
        toolbarLeftTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        toolbarRightTitle=(TextView)findViewById(R.id.toolbar_right_title);
        toolbarRightTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sharePdf();
            }
        });
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(null);

    }
    /**
     * 预览PDF
     */
    private void inpreviewPdf(List<DataBean> dataBeans) {
        // Runs on the main thread from onPostExecute. The start message is queued, fonts are built
        // synchronously, and only then does the worker start, so fonts exist before buildPdf reads
        // them.
        handler.sendEmptyMessage(PDF_SAVE_START);
        try {
            // A font failure is only logged. fonts10 and fonts20 then keep their earlier values,
            // null on first use, and the worker still runs.
            BaseFont bf = BaseFont.createFont("assets/subFolder/simsun.ttc,1", BaseFont.IDENTITY_H, false);
            // fonts10 is used only for the project name line.
            fonts10=new Font(bf,10, Font.BOLD);
            fonts20=new Font(bf,20, Font.BOLD);
        } catch (Exception ex) {
            log.e(ex.toString());
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                buildPdf(dataBeans);
                // Sent even when buildPdf caught an error, so the non-cancellable dialog is always
                // closed.
                handler.sendEmptyMessage(PDF_SAVE_RESULT);
            }
        }).start();
    }

    /**
     * 创建pdf
     */
    private void buildPdf2(List<DataBean> dataBeans){
        try {
            Document document=new Document();
            Date date = new Date(System.currentTimeMillis());
            SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
            String saveTime  = format.format(date);
            shareName=saveTime+".pdf";
            sharePath= BitmapUtil.getRealFilePath(HistoryPdfActivity.this, SAVE_PDF_PATH,shareName, Environment.DIRECTORY_DOCUMENTS);
            PdfWriter writer= PdfWriter. getInstance(document, new FileOutputStream(sharePath));
            document.open();
            document.add(new Paragraph("HD content here"));
            //创建table对象---4列表格
            PdfPTable table=new PdfPTable(4);
            //table所占页面的宽度
            table.setWidthPercentage(100);
            //设置上下间距
            table.setSpacingBefore(10);
            table.setSpacingAfter(10);
            //获取rows
            List<PdfPRow> rowsList=table.getRows();
            //设置表格中每列所占比，数据长度=table列数
            table.setWidths(new float[]{1f,1f,1f,1f});

            //创建表头
            PdfPCell [] cells=new PdfPCell[4];
            PdfPRow row=new PdfPRow(cells);
            cells[0]=new PdfPCell(new Paragraph("111"));
            cells[0].setBorderColor(BaseColor.BLUE);
            cells[0].setPaddingLeft(20);
            cells[0].setHorizontalAlignment(Element.ALIGN_CENTER);
            cells[0].setVerticalAlignment(Element.ALIGN_MIDDLE);
            cells[1]=new PdfPCell(new Paragraph("222"));
            cells[2]=new PdfPCell(new Paragraph("333"));
            cells[3]=new PdfPCell(new Paragraph("444"));

            PdfPCell [] cellDemo2=new PdfPCell[4];
            PdfPRow row1=new PdfPRow(cellDemo2);
            cellDemo2[0]=new PdfPCell(new Paragraph("444"));


            rowsList.add(row);
            rowsList.add(row1);

            document.add(table);
            document.close();
            writer.close();
        } catch (Exception e) {

        }
    }

    /**
     * 创建pdf
     */
    private void buildPdf(List<DataBean> dataBeans){
        // Each DataBean's JSON content becomes one row. Rows are padded to the reference device
        // list, then written as a title line and a table with a time column plus one column per
        // device.
        Document document=new Document();
        FileOutputStream out=null;
        try {
            if(null!=dataBeans){
                if(dataBeans.size()>0){
                    Gson gson=new Gson();
                    Type typeDevice = new TypeToken<List<DeviceInfo>>() {}.getType();
                    // The column order is the order of DeviceInfo entries in the reference bean's
                    // device JSON.
                    ArrayList<DeviceInfo> infoDevices=gson.fromJson(dataBean.getDeviceContent(),typeDevice);
                    Type typeData = new TypeToken<List<DataInfo>>() {}.getType();
                    ArrayList<ArrayList<DataInfo>> allInfoDatas=new ArrayList<>();
                    for(DataBean data:dataBeans){
                        // A row's readings may lack some devices, which the padding below fills
                        // in.
                        ArrayList<DataInfo> infoDatas=gson.fromJson(data.getJsonContent(),typeData);
                        ArrayList<String> rowDeviceNames=new ArrayList<>();
                        for(DataInfo infoData:infoDatas ){
                            rowDeviceNames.add(infoData.getDevice_name());
                        }
                        // 缺失的设备补一条空数据，保证每行列数一致
                        for(int j=0;j<dataBean.getDeviceSize();j++){
                            if(!rowDeviceNames.contains(infoDevices.get(j).getDevice_name())){
                                DataInfo info=new DataInfo();
                                info.setUnit("");
                                info.setDevice_name(infoDevices.get(j).getDevice_name());
                                info.setValue("");
                                // Example: devices [A, B, C] and a row [C]. j=0 inserts A at 0,
                                // giving [A, C]; j=1 inserts B at 1, giving [A, B, C]; C is
                                // present. Inserting at j keeps the row aligned only when the
                                // present readings already follow device order. get(j) needs
                                // getDeviceSize() not to exceed infoDevices.size(), and any
                                // exception lands in the catch below.
                                infoDatas.add(j,info);
                            }
                        }
                        allInfoDatas.add(infoDatas);
                    }

                    Date date = new Date(System.currentTimeMillis());
                    SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
                    String saveTime  = format.format(date);
                    // The name is the current time as a 14-digit yyyyMMddHHmmss stamp plus ".pdf",
                    // so each build in a new second gets its own file.
                    shareName=saveTime+".pdf";
                    // sharePath is assigned here on the worker, before the stream opens, so the
                    // catch can delete the file by that path.
                    sharePath= BitmapUtil.getRealFilePath(HistoryPdfActivity.this, SAVE_PDF_PATH,shareName, Environment.DIRECTORY_DOCUMENTS);
                    log.e("======sharePath====="+sharePath);
                    // out is declared outside the try so the catch can close it.
                    out=new FileOutputStream(sharePath);
                    PdfWriter writer= PdfWriter. getInstance(document, out);
                    document.open();
                    Paragraph paragraph=new Paragraph();
                    paragraph.add(new Chunk(bean.getProjectName(),fonts10));
                    paragraph.add(Chunk.NEWLINE);
                    document.add(paragraph);
                    //创建table对象
                    PdfPTable table=new PdfPTable(dataBean.getDeviceSize()+1);
                    //table所占页面的宽度
                    table.setWidthPercentage(100);
                    //设置上下间距
                    table.setSpacingBefore(10);
                    table.setSpacingAfter(10);
                    //获取rows
                    List<PdfPRow> rowsList=table.getRows();
                    //设置表格中每列所占比，数据长度=table列数
                    float [] widths=new float[infoDevices.size()+1];
                    for(int i=0;i<widths.length;i++){
                        widths[i]=1f;
                    }
                    table.setWidths(widths);

                    //创建表头
                    PdfPCell [] cells=new PdfPCell[dataBean.getDeviceSize()+1];
                    // The row is built on the array before the cells are filled. This works
                    // because PdfPRow keeps the passed array itself, so the cells set in the loop
                    // are the ones drawn. Rows are appended directly to table.getRows().
                    PdfPRow topRow=new PdfPRow(cells);
                    for(int i=0;i<infoDevices.size()+1;i++){
                        if(i==0){
                            // Column 0 of the header is labelled "DataTime"; column i takes the
                            // name of device i-1.
                            cells[i]=new PdfPCell(new Paragraph("DataTime"));
                            cells[i].setBorderColor(BaseColor.BLUE);
                            cells[i].setHorizontalAlignment(Element.ALIGN_CENTER);
                            cells[i].setVerticalAlignment(Element.ALIGN_MIDDLE);
                        }else{
                            cells[i]=new PdfPCell(new Paragraph(infoDevices.get(i-1).getDevice_name()));
                            cells[i].setVerticalAlignment(Element.ALIGN_MIDDLE);
                            cells[i].setHorizontalAlignment(Element.ALIGN_CENTER);
                        }
                    }
                    rowsList.add(topRow);
                    // One table row per DataBean in query order. allInfoDatas.get(i) is the padded
                    // reading list built from the same bean.
                    for(int i=0;i<dataBeans.size();i++){
                        PdfPCell [] rowCells=new PdfPCell[dataBean.getDeviceSize()+1];
                        PdfPRow row=new PdfPRow(rowCells);
                        for(int n=0;n<dataBean.getDeviceSize()+1;n++){
                            if(n==0){
                                rowCells[n]=new PdfPCell(new Paragraph(dataBeans.get(i).getTime()));
                            }else{
                                String unit=allInfoDatas.get(i).get(n-1).getUnit();
                                // The single-character Celsius and Fahrenheit signs are rewritten
                                // as a degree sign followed by C or F.
                                if(unit.equals("℃")){
                                    unit="°C";
                                }else if(unit.equals("℉")){
                                    unit="°F";
                                }
                                // A padded reading has an empty value and gives an empty cell.
                                // Otherwise the cell reads value(unit); for example value "23.5"
                                // with unit "℃" becomes "23.5(°C)".
                                String value=allInfoDatas.get(i).get(n-1).getValue().equals("")?"":(allInfoDatas.get(i).get(n-1).getValue()+"("+unit +")");
                                rowCells[n]=new PdfPCell(new Paragraph(value));
                            }
                            rowCells[n].setVerticalAlignment(Element.ALIGN_MIDDLE);
                            rowCells[n].setHorizontalAlignment(Element.ALIGN_CENTER);
                        }
                        rowsList.add(row);
                    }

                    // The file is complete only after the document is closed. On any exception
                    // above the stream is closed and the unfinished file removed.
                    document.add(table);
                    document.close();
                    writer.close();
                }
            }
        } catch (Exception e) {
            log.e(e.toString());
            // out is null when the failure comes before the file is opened, as with a JSON parse
            // error or a missing device list; then nothing is closed or deleted.
            if(out!=null){
                try {
                    out.close();
                } catch (Exception ignored) {
                }
                new File(sharePath).delete();
            }
        }

    }

    /**
     * 显示PDF
     */
    private void displayFromFile(File pdfFile) {
        // A null or missing file does nothing. Otherwise the PDF is loaded at page 1 with
        // horizontal paging, this activity receives the page, load and draw callbacks, and the
        // file is passed to the media scanner.
        if(pdfFile!=null){
            if(pdfFile.exists()){
                pdfView
                        .fromFile(pdfFile)
                        .defaultPage(1)
                        .onPageChange(this)
                        .onLoad(this)
                        .onDraw(this)
                        .showMinimap(false)
                        .swipeVertical(false)
                        .enableSwipe(true)
                        .load();
                MediaScannerConnection.scanFile(this, new String[] { pdfFile.toString() }, null, null);
            }
        }
    }
    /**
     * The list is emptied or created fresh, so each share sends the current file once.
     */
    private void sharePdf() {
        Intent sendIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.pdf_share));
        if(dataPathStrings!=null && !dataPathStrings.isEmpty()){
            dataPathStrings.clear();
        }else{
            dataPathStrings=new ArrayList<>();
        }
        log.e("======="+sharePath);
        Uri uri;
        File shareFile=new File(sharePath);
        // From API 24 the file is exposed through a FileProvider content URI with this authority;
        // older versions use a plain file URI.
        if(Build.VERSION.SDK_INT>Build.VERSION_CODES.M){
            uri = FileProvider.getUriForFile(HistoryPdfActivity.this, "cem.com.reedprobes.provider", shareFile);
        }else{
            uri= Uri.fromFile(shareFile);
        }
        dataPathStrings.add(uri);
        // EXTRA_TEXT carries the file name, and the media scan lets other apps find the file.
        sendIntent.putExtra(Intent.EXTRA_TEXT,shareName);
        MediaScannerConnection.scanFile(this, new String[] { shareFile.toString() }, null, null);
        sendIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, dataPathStrings);
        sendIntent.setType("image/*");
        // The second setType replaces the first, so the intent's type is message/rfc822.
        sendIntent.setType("message/rfc822");
        startActivity(Intent.createChooser(sendIntent, "MeterboxProbe send email"));
    }
    private void initProgress() {
        // The dialog can't be cancelled by touch or back, so only PDF_SAVE_RESULT, which dismisses
        // it, closes it.
        myDialog = new ProgressDialog(this,AlertDialog.THEME_HOLO_LIGHT);
        myDialog.setIndeterminateDrawable(getResources().getDrawable(R.drawable.progress_ocr, null));
        myDialog.setMessage(getString(R.string.share_pdf_save));
        myDialog.setCanceledOnTouchOutside(false);
        myDialog.setCancelable(false);
    }

    private void initView() {
        // Folder name is the app_name string resource followed by "/importpdf".
        SAVE_PDF_PATH =getResources().getString(org.litepal.R.string.app_name)+"/importpdf";
        this.pdfView=(PDFView)findViewById(R.id.pdfview);
        initProgress();
    }

    /**
     * These listener methods do nothing; displayFromFile registers this activity for page, load
     * and draw events only because the viewer builder accepts them.
     */
    @Override
    public void onClick(View view) {

    }

    @Override
    public void loadComplete(int nbPages) {

    }

    @Override
    public void onPageChanged(int page, int pageCount) {

    }

    @Override
    public void onLayerDrawn(Canvas canvas, float pageWidth, float pageHeight, int displayedPage) {

    }

    /**
     * Code 9 is asked in PDF_SAVE_RESULT below API 33: once read access is granted the preview is
     * shown.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // A denial, or any other request code, goes to the superclass. The file stays on disk but
        // no preview or toast follows.
        if (requestCode == 9 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            handler.sendEmptyMessage(PDF_SAVE_RESULT);
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
