/*
 * Reads and writes comma-separated text files kept in one folder under the external storage root.
 * A caller opens a writer (openWriter or createWriter) or a reader (openReader) by file name,
 * calls write or read methods, then calls the matching close method. The instance holds at most
 * one writer and one reader at a time. Every read method consumes the shared reader from its
 * current line to the end. Most write methods add a row that starts with a millisecond timestamp
 * and ends each value with a comma, and most print I/O errors instead of throwing them.
 */
package com.alrira.ch.util;

import android.os.Environment;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class CsvFile
{
	private static final String FOLDER_NAME = "/OKECG";

	private FileWriter writer;
	private BufferedReader reader = null;

	private File file;

	/**
	 * Shared by every timestamped write, so rows begin in the form yyyy-MM-dd HH:mm:ss.SSS
	 * followed by a comma. SimpleDateFormat is not thread-safe, so one instance should be written
	 * from one thread at a time.
	 */
	private SimpleDateFormat timestampFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.TAIWAN);

	/**
	 * Set by openWriter, createWriter and clearFile, and empty until one of them runs.
	 */
	private String fileName = "";
	/**
	 * Holds only the folder name, not the full path.
	 */
	private String folder = "";

	/**
	 * Creating the folder up front keeps later opens from failing because the directory is
	 * missing.
	 */
	public CsvFile()
	{
		ensureDirectory();
	}

	/**
	 * Returns null when external storage is not mounted.
	 */
	public static File getExternalDir()
	{
		boolean sdCardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);   //判斷sd卡是否存在
		if (sdCardExist)
		{
			return Environment.getExternalStorageDirectory();//獲取根目錄
		}
		return null;
	}

	/**
	 * Gives the storage root plus /OKECG/ with a trailing slash, so callers append a bare file
	 * name.
	 */
	public static String getFolderPath()
	{
		return getExternalDir().getPath() + FOLDER_NAME + "/";
	}

	public String getFileName()
	{
		return fileName;
	}

	/**
	 * Parses field columID of each line from the reader's current position to the end, which
	 * leaves the reader at end-of-file; a second read returns an empty list until openReader runs
	 * again. A line with too few fields throws ArrayIndexOutOfBoundsException, and a non-numeric
	 * field throws NumberFormatException. split(",") drops trailing empty fields, so "1.5,2.0,"
	 * yields two fields.
	 */
	public ArrayList<Float> readColumn(int columID) throws IOException
	{
		String line;
		String[] fields;
		ArrayList<Float> floats = new ArrayList<>();

		while ((line = reader.readLine()) != null)
		{
			fields = line.split(",");
			floats.add(Float.parseFloat(fields[columID]));
		}

		return floats;
	}

	/**
	 * Returns one list per column in the half-open range [column1, column2), each holding that
	 * column's values from every remaining line. For example, column1 = 1 and column2 = 3 give two
	 * lists: list 0 holds field 1 and list 1 holds field 2.
	 */
	public ArrayList<ArrayList<Double>> readColumnsRange(int column1, int column2) throws IOException
	{
		// The first line is read here for the width check and is still parsed by the do-while
		// below, so it is not skipped.
		String currentLine = reader.readLine();
		if (currentLine == null)
		{
			throw new IOException("readFromCSVDoubleAll: no data");
		}
		String[] firstRowFields = currentLine.split(",");
		int rowSize = firstRowFields.length;
		// A row with exactly column2 fields is enough, because the highest index read is column2 -
		// 1.
		if (rowSize < column2)
		{
			throw new IOException("readFromCSVDoubleAll: not enough data");
		}

		ArrayList<ArrayList<Double>> doubles = new ArrayList<>();
		for (int i = column1; i < column2; i++)
		{
			doubles.add(new ArrayList<Double>());
		}

		do
		{
			String[] fields = currentLine.split(",");
			for (int i = column1; i < column2; i++)
			{
				// Subtracting column1 maps field i to its list, so field column1 goes to list 0.
				doubles.get(i - column1).add(Double.parseDouble(fields[i]));
			}
		} while ((currentLine = reader.readLine()) != null);
		return doubles;
	}

	/**
	 * A missing file makes FileReader throw, which is printed. The result only reports whether the
	 * reader field is non-null.
	 */
	public boolean openReader(String file)
	{
		try
		{
			reader = new BufferedReader(new FileReader(getFolderPath() + file));
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		return reader != null;
	}

	/**
	 * mkdir creates only the last path level, so the storage root must already exist.
	 */
	public void ensureDirectory()
	{
		String pathdir = Environment.getExternalStorageDirectory().getPath() + FOLDER_NAME;
		File filedir = new File(pathdir);
		if (!filedir.exists())
			filedir.mkdir();
	}

	/**
	 * With override false and an existing file, no new writer is made and the result reflects
	 * whatever writer was already held. Otherwise FileWriter creates the file or truncates it.
	 * fileName changes even if the open fails.
	 */
	public boolean openWriter(String file, boolean override)
	{
		try
		{
			fileName = file;
			folder = FOLDER_NAME;
			File newFile = new File(getFolderPath(), file);
			if (override || !newFile.exists())
				writer = new FileWriter(newFile);
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		return writer != null;
	}

	/**
	 * Opens a new FileWriter that truncates any existing file, and keeps the File object in the
	 * file field. If the open fails, the error is printed and writer keeps its old value.
	 */
	public void createWriter(String file)
	{
		try
		{
			fileName = file;
			folder = FOLDER_NAME;
			file = getFolderPath() + file;
			this.file = new File(file);
			writer = new FileWriter(this.file);
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Closing flushes pending output. This matters for writeRow, the one write method that does
	 * not flush.
	 */
	public void closeWriter()
	{
		try
		{
			writer.close();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * After closing, the read methods fail until openReader is called again.
	 */
	public void closeReader()
	{
		try
		{
			reader.close();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Truncates an existing file to zero length by opening a non-appending FileWriter and closing
	 * it at once. A missing file is not created. The name is recorded in fileName, but writer is
	 * not touched.
	 */
	public void clearFile(String file)
	{
		try
		{
			this.fileName = file;
			this.folder = FOLDER_NAME;
			File newFile = new File(CsvFile.getExternalDir().getPath() + FOLDER_NAME, file);
			if(newFile.exists())
			{
				FileWriter clearer = new FileWriter(newFile);
				clearer.close();
			}
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Writes "timestamp,value," and a newline, then flushes so the row reaches the file without
	 * waiting for closeWriter.
	 */
	public void writeTimestampedFloat(float value)
	{
		try
		{
			String temp = timestampFormat.format(new Date()) + ",";
			temp += Float.toString(value) + ",";
			temp += "\n";
			writer.write(temp);
			writer.flush();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * For {1.5f, 2f} the row is timestamp,1.5,2.0, and a newline. An empty array writes only the
	 * timestamp and its comma.
	 */
	public void writeTimestampedFloats(float[] value)
	{
		try
		{
			StringBuilder stringBuilder = new StringBuilder();
			String temp = timestampFormat.format(new Date()) + ",";
			stringBuilder.append(temp);
			for (int i = 0; i < value.length; i++)
			{
				temp = Float.toString(value[i]) + ",";
				stringBuilder.append(temp);	
			}
			stringBuilder.append("\n");
			writer.write(stringBuilder.toString());
			writer.flush();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Same row layout as writeTimestampedFloats, using Double.toString for each value.
	 */
	public void writeTimestampedDoubles(double[] value)
	{
		try
		{
			StringBuilder stringBuilder = new StringBuilder();
			String temp = timestampFormat.format(new Date()) + ",";
			stringBuilder.append(temp);
			for (int i = 0; i < value.length; i++)
			{
				temp = Double.toString(value[i]) + ",";
				stringBuilder.append(temp);	
			}
			stringBuilder.append("\n");
			writer.write(stringBuilder.toString());
			writer.flush();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Same row layout, with integers written in decimal.
	 */
	public void writeTimestampedInts(int[] value)
	{
		try
		{
			StringBuilder stringBuilder = new StringBuilder();
			String temp = timestampFormat.format(new Date()) + ",";
			stringBuilder.append(temp);
			for (int i = 0; i < value.length; i++)
			{
				temp = Integer.toString(value[i]) + ",";
				stringBuilder.append(temp);
			}
			stringBuilder.append("\n");
			writer.write(stringBuilder.toString());
			writer.flush();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * value is not escaped, so a comma inside it splits into extra fields when the row is read
	 * back.
	 */
	public void writeTimestampedString(String value)
	{
		try
		{
			String temp = timestampFormat.format(new Date()) + ",";
			temp += value + ",";
			temp += "\n";
			writer.write(temp);
			writer.flush();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Null elements are written as the text NULL, so the row keeps one field per array element.
	 */
	public void writeTimestampedStrings(String[] value)
	{
		try
		{
			StringBuilder stringBuilder = new StringBuilder();
			String temp = timestampFormat.format(new Date()) + ",";
			stringBuilder.append(temp);
			for (int i = 0; i < value.length; i++)
			{
				temp = (value[i] == null ? "NULL" : value[i]) + ",";
				stringBuilder.append(temp);
			}
			stringBuilder.append("\n");
			writer.write(stringBuilder.toString());
			writer.flush();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Writes three fields with no trailing comma and without flushing, so output can stay buffered
	 * until closeWriter. I/O errors are thrown to the caller.
	 */
	public void writeRow(String v1, String v2, String v3) throws IOException
	{
		String line = String.format("%s,%s,%s\n", v1, v2, v3);
		writer.write(line);
	}

	/**
	 * Produces the same timestamped row layout as writeTimestampedFloats.
	 */
	public void writeFloats(float[] value)
	{
		try
		{
			StringBuilder stringBuilder = new StringBuilder();
			String temp = timestampFormat.format(new Date()) + ",";
			stringBuilder.append(temp);
			for (int i = 0; i < value.length; i++)
			{
				temp = Float.toString(value[i]) + ",";
				stringBuilder.append(temp);
			}
			stringBuilder.append("\n");
			writer.write(stringBuilder.toString());
			writer.flush();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Writes one value per line ending in \r\n instead of the \n used elsewhere, and throws I/O
	 * errors instead of catching them.
	 */
	public void writeFloatLines(float[] value) throws IOException
	{
		StringBuilder stringBuilder = new StringBuilder();
		for (int i = 0; i < value.length; i++)
			stringBuilder.append(Float.toString(value[i]) + "\r\n");
		writer.write(stringBuilder.toString());
		writer.flush();
	}

	/**
	 * Pairs values by index into rows of the form "a,b,". The loop length comes from value2, so
	 * value1 must have at least as many elements. The writer is flushed after every row.
	 */
	public void writeFloatPairs(float[] value1, float[] value2)
	{
		try
		{
			for (int i = 0; i < value2.length; i++)
			{
				String str1 = Float.toString(value1[i]) + ",";
				String str2 = Float.toString(value2[i]) + ",";

				writer.write(str1 + str2 + "\n");
				writer.flush();
			}
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Same as writeTimestampedStrings but without the leading timestamp field.
	 */
	public void writeStrings(String[] value)
	{
		try
		{
			StringBuilder stringBuilder = new StringBuilder();
			for (int i = 0; i < value.length; i++)
			{
				String temp = (value[i] == null ? "NULL" : value[i]) + ",";
				stringBuilder.append(temp);
			}
			stringBuilder.append("\n");
			writer.write(stringBuilder.toString());
			writer.flush();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Behaves as readColumn(0).
	 */
	public ArrayList<Float> readFirstColumn() throws IOException
	{
		String line;
		String[] fields;
		ArrayList<Float> floats = new ArrayList<>();

		while ((line = reader.readLine()) != null)
		{
			fields = line.split(",");
			floats.add(Float.parseFloat(fields[0]));
		}

		return floats;
	}

	/**
	 * Behaves as readColumn(1).
	 */
	public ArrayList<Float> readSecondColumn() throws IOException
	{
		String line;
		String[] fields;
		ArrayList<Float> floats = new ArrayList<>();

		while ((line = reader.readLine()) != null)
		{
			fields = line.split(",");
			floats.add(Float.parseFloat(fields[1]));
		}

		return floats;
	}

	/**
	 * The count is checked only after a value is added, so limit 0 or below still returns one
	 * value: i becomes 1, 1 >= 0 holds, and the loop breaks.
	 */
	public ArrayList<Float> readFirstColumnLimit(int limit) throws IOException
	{
		String line;
		String[] fields;
		ArrayList<Float> floats = new ArrayList<>();

		int i = 0;
		while ((line = reader.readLine()) != null)
		{
			fields = line.split(",");
			floats.add(Float.parseFloat(fields[0]));
			i++;
			if (i >= limit)
				break;
		}

		return floats;
	}

	/**
	 * Same traversal as readColumn, parsing each field as a double.
	 */
	public ArrayList<Double> readDoubleColumn(int columID) throws IOException
	{
		String line;
		String[] fields;
		ArrayList<Double> doubles = new ArrayList<>();

		while ((line = reader.readLine()) != null)
		{
			fields = line.split(",");
			doubles.add(Double.parseDouble(fields[columID]));
		}

		return doubles;
	}

	/**
	 * Returns the folder name recorded by the last open or clear, or an empty string before that.
	 */
	public String getFolder()
	{
		return folder;
	}
}
