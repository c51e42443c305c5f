/*
 * Creates zip archives from a single file or from the .vcf and .vcard files at the top level of a
 * directory, and extracts a zip archive into a directory. zip checks whether the source path is a
 * directory and hands off to one of two private writers, which copy bytes one at a time into a
 * ZipOutputStream. upZipFile resolves each entry under the target directory, skips entries that
 * land outside it, and recreates folders and files. Failures are printed as stack traces rather
 * than thrown, so callers cannot tell whether the work completed. Optional deletion of the sources
 * runs only after a pass with no exception.
 */
package com.huawei.osc.library.utils.gzip;

import com.huawei.osc.library.utils.log.LogX;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public class ZipUtils
{
    
    public static void zip(String srcFileName, String outPutZipFileName, boolean isDel)
    {
        File file = new File(srcFileName);
        // A path that does not exist is not a directory, so it goes to zipFile. That method opens
        // the output stream before the input, so the output zip can be created before opening the
        // missing source fails.
        if (file.isDirectory())
        {
            ZipUtils.zipFiles(srcFileName, outPutZipFileName, isDel);
        }
        else
        {
            ZipUtils.zipFile(srcFileName, outPutZipFileName, isDel);
        }
        
    }
    
    /**
     * 压缩文件
     * @param fileName
     * @param zipname
     * @param isDel源文件即可以删除
     */
    private static void zipFile(String fileName, String zipname, boolean isDel)
    {
        FileInputStream fis = null;
        FileOutputStream fos = null;
        ZipOutputStream zipOut = null;
        ZipEntry ze = null;
        File file = null;
        int c = 0;
        try
        {
            fos = new FileOutputStream(zipname);
            zipOut = new ZipOutputStream(fos);
            file = new File(fileName);
            fis = new FileInputStream(fileName);
            // The archive holds exactly one entry, named by the source's base name without its
            // folders, so /sdcard/a/b.txt is stored as b.txt.
            ze = new ZipEntry(file.getName());
            zipOut.putNextEntry(ze);
            while ((c = fis.read()) != -1)
            {
                zipOut.write(c);
            }
            // The source is deleted only after the archive is closed, and any earlier IOException
            // skips the delete, so the original survives a failed compression.
            fis.close();
            zipOut.close();
            if(isDel)
            {
                file.delete();
            }
        }
        catch (FileNotFoundException e)
        {
            e.printStackTrace();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        
    }
    
    /**
     * 压缩目录下的vcf/vcard文件
     * @param fileName目录
     * @param zipName
     * @param isDel源文件即可以删除
     */
    private static void zipFiles(String fileName, String zipName, boolean isDel)
    {
        File file = new File(fileName);
        File[] files = file.listFiles();
        FileInputStream fis = null;
        FileOutputStream fos = null;
        ZipOutputStream zipOut = null;
        ZipEntry ze = null;
        ArrayList<File> zippedFiles = new ArrayList<File>();
        
        int c = 0;
        try
        {
            
            fos = new FileOutputStream(zipName);
            zipOut = new ZipOutputStream(fos);
            long val1 = System.currentTimeMillis();
            // Only direct children of the directory are considered; subdirectories are not walked.
            for (int i = 0;i < files.length; i++)
            {
                // index > 0 excludes names that start with the dot, and the suffix match is
                // case-sensitive: a.vcf and b.vcard are zipped, while .vcf and C.VCF are not.
                int index = files[i].getName().lastIndexOf(".");
                if(index > 0
                        && (".vcf".equals(files[i].getName().substring(index)) || ".vcard".equals(files[i].getName().substring(index))))
                {
                    fis = new FileInputStream(files[i]);
                    ze = new ZipEntry(files[i].getName());
                    zipOut.putNextEntry(ze);
                    while ((c = fis.read()) != -1)
                    {
                        zipOut.write(c);
                    }
                    fis.close();
                    // Files are collected here instead of deleted in the loop, so no source is
                    // removed before the whole archive has been closed.
                    zippedFiles.add(files[i]);
                }
            }
            zipOut.close();
            if(isDel){
                for (File zipped : zippedFiles)
                {
                    zipped.delete();
                }
            }
            long val2 = System.currentTimeMillis();
            // Elapsed time is in whole seconds from integer division, so 1999 ms logs as 1; level
            // 2 is LogX.LOG_I.
            LogX.trace("---ZipUtils---", "***use time(s): " + ((val2 - val1) / 1000), 2);
        }
        catch (FileNotFoundException e)
        {
            e.printStackTrace();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
    }

    
    public static void upZipFile(String fileName, String directory, boolean delete)
    {
        File file = new File(fileName);
        upZipFile(file, directory, delete);
    }

    public static void upZipFile(File file, String directory, boolean delete)
    {
     try {
                 ZipInputStream in = new ZipInputStream(new FileInputStream(file));
                 ZipEntry z = in.getNextEntry();
                 while (z != null) {
                     File d = new File(directory);
                     // The target directory is created only inside the loop, so an archive with no
                     // entries creates nothing.
                     if (!d.exists()) d.mkdirs();
                     // 跳过会解压到目标目录之外的条目
                     String target = new File(directory + File.separator + z.getName()).getCanonicalPath();
                     // The trailing separator keeps a sibling such as /data/out2 from passing as
                     // inside /data/out. It also rejects an entry that resolves to the target
                     // directory itself.
                     if (!target.startsWith(d.getCanonicalPath() + File.separator)) {
                         z = in.getNextEntry();
                         continue;
                     }
                     if (z.isDirectory()) {
                         String name = z.getName();
                         // Directory entries end with '/', so the last character is dropped and
                         // sub/ becomes sub. mkdir creates only this last level, so its parents
                         // must already exist or come from earlier entries.
                         name = name.substring(0, name.length() - 1);
                         File f = new File(directory + File.separator + name);
                         f.mkdir();
                     } else {
                         int end = 0;
                         // Works out the parent folder part of the entry name. For a/b/c.vcf, end
                         // is 3 and name is a/b. For c.vcf, name is empty and mkdirs targets the
                         // extraction directory itself.
                         if (z.getName().lastIndexOf(File.separator) == -1) {
                             end = 0;
                         } else {
                             end = z.getName().lastIndexOf(File.separator);
                         }
                         String name = z.getName().substring(0, end);
                         File dd = new File(directory + File.separator + name);
                         dd.mkdirs();
                         File f = new File(directory + File.separator + z.getName());
                         f.createNewFile();
                         // Bytes are written only when the path is a regular file. read returns -1
                         // at the end of the current entry, not of the whole stream, so each file
                         // receives just its own data.
                         if (f.isFile()) {
                             FileOutputStream out = new FileOutputStream(f);
                             int b=0;
                             while ((b=in.read())!=-1) {
                                 out.write(b);
                             }
                             out.close();
                         }
                     }
                     z = in.getNextEntry();
                 }
               in.close();
               if (delete)
               {
                // The archive is deleted only after every entry was processed without an
                // exception.
                file.delete();
               }
           }catch(Exception e) {
            e.printStackTrace();
           }
          }
}
