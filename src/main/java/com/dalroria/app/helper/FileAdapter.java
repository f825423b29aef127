package com.dalroria.app.helper;

import android.content.ContentResolver;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dalroria.app.R;
import com.syvivia.common.model.UploadFileItem;
import com.syvivia.common.utility.FileHelper;

import java.io.File;
import java.util.List;

public class FileAdapter extends RecyclerView.Adapter<FileAdapter.ViewHolder> {

    /**
     * Kept by reference; binding and getItemCount read it live.
     */
    public List<UploadFileItem> files;
    public FileUploadHelper fileHelper;

    public FileAdapter(List<UploadFileItem> files, FileUploadHelper fileHelper) {
        this.files = files;
        this.fileHelper = fileHelper;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView imgFile;
        public TextView txtFileName;

        public ViewHolder(View itemView) {
            super(itemView);
            imgFile = itemView.findViewById(R.id.imgFile);
            txtFileName = itemView.findViewById(R.id.txtFileName);
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_upload_file, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        Uri uri = files.get(position).uri;
        String mimeType;
        // FileHelper types file: URIs by extension and gives application/octet-stream for unknown
        // ones, so this branch does not yield null.
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            mimeType = FileHelper.FileToMediaFile(new File(uri.getPath()), false).getMimeType();
        } else {
            // The resolver may return null here, which leads to the file-name branch below.
            mimeType = fileHelper.ctx.getContentResolver().getType(uri);
        }

        // Both views are set on every bind because holders are reused, e.g. a holder that last
        // showed an image must hide it again for a PDF.
        if (mimeType != null && mimeType.startsWith("image/")) {
            holder.imgFile.setImageURI(uri);
            holder.imgFile.setVisibility(View.VISIBLE);
            holder.txtFileName.setVisibility(View.GONE);
        } else {
            holder.txtFileName.setText(uri.getLastPathSegment());
            holder.txtFileName.setVisibility(View.VISIBLE);
            holder.imgFile.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return files.size();
    }
}
